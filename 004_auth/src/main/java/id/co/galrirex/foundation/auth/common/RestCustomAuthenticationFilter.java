/*
 * Servlet filter that authenticates each request carrying a "Bearer " token in the configured
 * header. It reads the username from the token and asks the subclass for the user through
 * extractUserDetail. If the account is enabled and not expired and the token is still valid, it
 * may refresh the token, runs validateRequestUsingPayload, puts an Authentication into the
 * SecurityContextHolder and calls additionalFlowAfterAutenticated. Failures are not returned to
 * the client here. They leave a custom four-digit status on the response, which
 * UnauthorizeEntryPoint turns into a JSON body, and the filter chain always continues.
 */
package id.co.galrirex.foundation.auth.common;

import id.co.galrirex.foundation.auth.exception.AuthenticationException;
import id.co.galrirex.foundation.auth.util.JwtTokenUtil;

import io.jsonwebtoken.ExpiredJwtException;

import java.io.IOException;
import java.util.List;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.web.authentication.WebAuthenticationDetailsSource;
import org.springframework.web.filter.OncePerRequestFilter;

public abstract class RestCustomAuthenticationFilter extends OncePerRequestFilter {

    protected final Logger log = LogManager.getLogger(this.getClass());

    protected final JwtTokenUtil jwtTokenUtil;
    protected final String tokenHeader;

    public RestCustomAuthenticationFilter(JwtTokenUtil jwtTokenUtil,
            @Value("${jwt.header}") String tokenHeader) {

        this.jwtTokenUtil = jwtTokenUtil;
        this.tokenHeader = tokenHeader;
    }

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response,
            FilterChain chain) throws ServletException, IOException {

        String requestHeader = request.getHeader(tokenHeader);

        String username = null;
        String authToken = null;
        if (requestHeader != null && requestHeader.startsWith("Bearer ")) {
            // 7 is the length of "Bearer ", so "Bearer abc" yields "abc".
            authToken = requestHeader.substring(7);
            try {
                // A null username is turned into IllegalArgumentException, so it ends in the same
                // 9912 status as a malformed token.
                if (null == jwtTokenUtil.getUsernameFromToken(authToken)) {
                    throw new IllegalArgumentException(
                            "An error occured during getting username from token.");
                } else {
                    username = jwtTokenUtil.getUsernameFromToken(authToken);
                    // An Authentication already in the context is left as it is, so a request is
                    // never authenticated twice.
                    if (username != null
                            && SecurityContextHolder.getContext().getAuthentication() == null) {

                        UserDetails userDetails = extractUserDetail(authToken);

                        // A disabled or expired account gets status 9914 and no Authentication.
                        if (userDetails.isEnabled() && userDetails.isAccountNonExpired()) {

                            // An expired token skips authentication silently here, and the request
                            // continues unauthenticated.
                            if (jwtTokenUtil.isTokenNonExpired(authToken)) {

                                // When the token is refreshed, the new token replaces authToken,
                                // so the payload check below sees the refreshed token, and the
                                // client gets it back in the same header.
                                if (jwtTokenUtil.canTokenBeRefreshed(authToken)) {
                                    String refreshedToken =
                                            jwtTokenUtil.refreshToken(authToken);
                                    authToken = refreshedToken;
                                    // refresh the token
                                    response.setHeader(tokenHeader, "Bearer " + refreshedToken);
                                }

                                // An AuthenticationException thrown here is caught below as 9913,
                                // and no Authentication is set.
                                validateRequestUsingPayload(request, authToken);

                                // Create authentication
                                UsernamePasswordAuthenticationToken authentication =
                                        new UsernamePasswordAuthenticationToken(userDetails, null,
                                                userDetails.getAuthorities());
                                authentication.setDetails(
                                        new WebAuthenticationDetailsSource()
                                                .buildDetails(request));
                                // After authenticated, setting the SecurityContextHolder
                                SecurityContextHolder.getContext()
                                        .setAuthentication(authentication);

                                // Runs only after the context holds the new Authentication.
                                additionalFlowAfterAutenticated(request);
                            }
                        } else {
                            response.setStatus(9914);
                        }
                    }
                }
            } catch (ExpiredJwtException e) {
                logger.warn("The token is expired and not valid.");
                response.setStatus(9911);
            } catch (IllegalArgumentException e) {
                logger.error(e.getMessage(), e);
                response.setStatus(9912);
            } catch (AuthenticationException e) {
                logger.warn(e.getMessage());
                response.setStatus(9913);
            }
        }
        // Runs in every case, so unauthenticated requests reach the security layer, which then
        // invokes the entry point.
        chain.doFilter(request, response);
    }

    protected abstract void additionalFlowAfterAutenticated(HttpServletRequest request);

    /**
     * Substring match, not prefix: URI "/api/users/1" matches endpoint "/users".
     */
    private boolean isLoggedUserCanAccessCurrentRequestURI(HttpServletRequest request,
            List<String> endpoints) {

        String uri = request.getRequestURI();
        for (String endpoint : endpoints) {
            System.out.println("Check: " + uri + " contains " + endpoint);
            if (uri.contains(endpoint)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Subclasses resolve the user behind a token; the result must not be null, because isEnabled
     * is called on it directly.
     */
    protected abstract UserDetails extractUserDetail(String token);

    /**
     * The default accepts every request; overrides reject one by throwing AuthenticationException.
     */
    protected void validateRequestUsingPayload(HttpServletRequest request, String token)
            throws AuthenticationException {
        // fill this method for additional validation for request, throw AuthenticationException if
        // validation is not match.
    }

}
