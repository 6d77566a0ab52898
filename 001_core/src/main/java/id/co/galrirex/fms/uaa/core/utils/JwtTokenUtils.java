package id.co.galrirex.fms.uaa.core.utils;

import id.co.galrirex.foundation.auth.util.JwtTokenUtil;

import io.jsonwebtoken.ExpiredJwtException;

import org.springframework.security.core.userdetails.UserDetails;

/**
 * Static access to the service's JWTs; signing and reading are handed on to the foundation
 * JwtTokenUtil, which holds the key.
 */
public abstract class JwtTokenUtils {

    /**
     * The trailing space is part of the prefix, so "Bearer x" yields "x" with no leading blank.
     * "Bearer" alone or "bearer x" comes back unchanged.
     */
    private static final String BEARER_PREFIX = "Bearer ";

    private static final JwtTokenUtil JWT_TOKEN_UTIL = new JwtTokenUtil();

    public static String generateToken(UserDetails userDetails) {
        return JWT_TOKEN_UTIL.generateToken(userDetails);
    }

    /**
     * "Bearer x" (an Authorization header value) gives "x"; a value without the prefix is kept.
     */
    public static String convertRawToken(String rawToken) {
        // A null value comes back as null.
        if (rawToken != null && rawToken.startsWith(BEARER_PREFIX)) {
            return rawToken.substring(BEARER_PREFIX.length());
        }
        return rawToken;
    }

    /**
     * An expired token may surface as an ExpiredJwtException instead of a false result, and both
     * count as expired. Other parse errors are not caught and reach the caller.
     */
    public static boolean isTokenExpired(String token) {
        try {
            return !JWT_TOKEN_UTIL.isTokenNonExpired(token);
        } catch (ExpiredJwtException e) {
            return true;
        }
    }

    public static String getUsernameFromToken(String token) {
        return JWT_TOKEN_UTIL.getUsernameFromToken(token);
    }

    public static String getUsernameFromRawToken(String rawToken) {
        return getUsernameFromToken(convertRawToken(rawToken));
    }
}
