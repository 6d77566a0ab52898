/*
 * Gives Spring Data auditing the current user's login as the auditor, or "SYSTEM" when there is
 * none.
 */
package id.co.galrirex.fms.uaa.web.security;

import java.util.Optional;

import org.springframework.data.domain.AuditorAware;
import org.springframework.stereotype.Component;

@Component
public class SpringSecurityAuditorAware implements AuditorAware<String> {

    public SpringSecurityAuditorAware() {
    }

    public Optional<String> getCurrentAuditor() {
        // The returned Optional is never empty.
        return Optional.of(SecurityUtils.getCurrentUserLogin().orElse("SYSTEM"));
    }
}
