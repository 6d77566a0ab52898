/*
 * Builds a Spring Security Authentication from a JWT by taking the username out of the token
 * subject and loading that user through the injected UserDetailsService. Subclasses inherit
 * getAuthentication unchanged.
 */
package id.co.galrirex.foundation.auth.common;

import id.co.galrirex.foundation.auth.util.JwtTokenUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;

public abstract class BaseTokenProvider implements AuthTokenProvider {

    // Loads the user named by the token's subject
    @Autowired
    private UserDetailsService userAccountService;

    @Override
    public Authentication getAuthentication(String token) {
        // A fresh JwtTokenUtil is built on every call rather than injected.
        JwtTokenUtil jwtTokenUtil = new JwtTokenUtil();
        UserDetails principal = userAccountService.loadUserByUsername(
                jwtTokenUtil.getUsernameFromToken(token));
        // Credentials are null, and the authorities come from the loaded user, not from the token.
        return new UsernamePasswordAuthenticationToken(principal, null, principal.getAuthorities());
    }

}
