/*
 * Interface for turning a token string into a Spring Security Authentication.
 */
package id.co.galrirex.foundation.auth.common;

import org.springframework.security.core.Authentication;

public interface AuthTokenProvider {

	Authentication getAuthentication(String token);
}
