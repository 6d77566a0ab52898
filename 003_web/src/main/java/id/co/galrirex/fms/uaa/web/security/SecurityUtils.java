package id.co.galrirex.fms.uaa.web.security;

import java.util.Optional;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.UserDetails;

/**
 * Reads the user of the current request from the security context.
 */
public final class SecurityUtils {

    private SecurityUtils() {
    }

    /**
     * The username the token filter authenticated, or empty when the request carries no valid
     * token.
     */
    public static Optional<String> getCurrentUserLogin() {
        // Reads the current thread's context, so by default a thread other than the request's sees
        // none.
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        if (authentication == null) {
            return Optional.empty();
        }
        // Any other principal, such as the anonymous-user string Spring Security sets, also gives
        // empty.
        if (authentication.getPrincipal() instanceof UserDetails) {
            return Optional.of(((UserDetails) authentication.getPrincipal()).getUsername());
        }
        return Optional.empty();
    }
}
