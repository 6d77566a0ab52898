/*
 * Turns a JWT into a Spring Security Authentication. It reads the username from the token, loads
 * that user's details through the account service, and wraps them with the user's authorities.
 */
package id.co.galrirex.fms.uaa.web.security;

import id.co.galrirex.fms.uaa.core.service.jpa.UserAccountService;
import id.co.galrirex.fms.uaa.core.utils.JwtTokenUtils;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.stereotype.Component;

@Component
public class TokenProvider {

    @Autowired
    private UserAccountService userDetailService;

    public Authentication getAuthentication(String token) {
        String subject = JwtTokenUtils.getUsernameFromToken(token);
        UserDetails principal = userDetailService.loadUserByUsername(subject);

        // The three-argument constructor yields an authenticated token; credentials are null, so
        // no password is kept in it.
        return new UsernamePasswordAuthenticationToken(principal, null, principal.getAuthorities());
    }

}
