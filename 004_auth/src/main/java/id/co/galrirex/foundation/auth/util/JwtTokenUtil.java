package id.co.galrirex.foundation.auth.util;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.ExpiredJwtException;
import io.jsonwebtoken.JwtException;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;
import io.jsonwebtoken.security.Keys;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.security.core.userdetails.UserDetails;

/**
 * Issues and reads the signed (HS512) JWTs of the login routes. The key and the validity are
 * static, set from jwt.secret and jwt.expiration (seconds) when the bean is made, so an instance
 * made with new signs and reads the same tokens.
 */
public class JwtTokenUtil implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final String CLAIM_KEY_PAYLOAD = "payload";

    /**
     * Static, so whichever bean sets it last decides the key that every instance signs and reads
     * with.
     */
    private static Key signingKey;

    private static long expirationSeconds;

    public JwtTokenUtil() {
    }

    @Value("${jwt.secret}")
    public void setSecret(String secret) {
        // The UTF-8 secret needs at least 64 bytes: jjwt refuses keys under 32 bytes here, and
        // keys under 64 when signing with HS512.
        signingKey = Keys.hmacShaKeyFor(secret.getBytes(StandardCharsets.UTF_8));
    }

    @Value("${jwt.expiration}")
    public void setExpiration(long expiration) {
        expirationSeconds = expiration;
    }

    public String getUsernameFromToken(String token) {
        return getClaims(token).getSubject();
    }

    public boolean isTokenNonExpired(String token) {
        // An expired token throws ExpiredJwtException from getClaims before this compare is
        // reached.
        return getClaims(token).getExpiration().after(new Date());
    }

    public boolean canTokenBeRefreshed(String token) {
        return isTokenNonExpired(token);
    }

    public String refreshToken(String token) {
        // Subject and payload carry over, while build sets a new id, issue time and expiry.
        return build(getClaims(token));
    }

    public String generateToken(UserDetails userDetails) {
        return build(Jwts.claims().setSubject(userDetails.getUsername()));
    }

    public String generateToken(UserDetails userDetails, String payload) {
        Map<String, Object> claims = new HashMap<>();
        claims.put(CLAIM_KEY_PAYLOAD, payload);
        return build(Jwts.claims(claims).setSubject(userDetails.getUsername()));
    }

    // An expired token throws ExpiredJwtException; any other bad token IllegalArgumentException.
    private Claims getClaims(String token) {
        // ExpiredJwtException is itself a JwtException, so its catch must stay first or it would
        // be wrapped as well.
        try {
            return Jwts.parserBuilder().setSigningKey(signingKey).build().parseClaimsJws(token).getBody();
        } catch (ExpiredJwtException e) {
            throw e;
        } catch (JwtException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    // Every token gets a new id, so two issued in the same second still differ.
    private String build(Claims claims) {
        // Expiry is now plus expirationSeconds, e.g. 3600 gives 3,600,000 ms, one hour.
        Date now = new Date();
        return Jwts.builder()
                .setClaims(claims)
                .setId(UUID.randomUUID().toString())
                .setIssuedAt(now)
                .setExpiration(new Date(now.getTime() + expirationSeconds * 1000))
                .signWith(signingKey, SignatureAlgorithm.HS512)
                .compact();
    }
}
