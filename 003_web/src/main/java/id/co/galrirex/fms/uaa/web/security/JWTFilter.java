package id.co.galrirex.fms.uaa.web.security;

import id.co.galrirex.foundation.auth.common.RestCustomAuthenticationFilter;
import id.co.galrirex.foundation.auth.util.JwtTokenUtil;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.stereotype.Component;

/**
 * The service's token filter: the foundation filter, with the user loaded through TokenProvider.
 */
@Component
public class JWTFilter extends RestCustomAuthenticationFilter {

    private final TokenProvider tokenProvider;

    /**
     * jwt.header names the request header handed to the foundation filter. With no default given,
     * startup fails when the property is unset.
     */
    public JWTFilter(JwtTokenUtil jwtTokenUtil, @Value("${jwt.header}") String tokenHeader,
                     TokenProvider tokenProvider) {
        super(jwtTokenUtil, tokenHeader);
        this.tokenProvider = tokenProvider;
    }

    /**
     * The principal is cast to UserDetails, so a provider returning any other principal type
     * throws ClassCastException here.
     */
    @Override
    protected UserDetails extractUserDetail(String token) {
        return (UserDetails) tokenProvider.getAuthentication(token).getPrincipal();
    }

    @Override
    protected void additionalFlowAfterAutenticated(HttpServletRequest request) {
        // the session is read by each route from its token; nothing more to do here
    }
}
