/*
 * Extends the shared SecurityConfig with this service's JWT handling and its list of open routes.
 * additionalSecurityOpts inserts the JWT filter ahead of Spring's username/password filter, so a
 * token is checked before the form-login step runs. It then marks the login, password-recovery,
 * root, test, health, metrics and API-docs paths as open to everyone. Paths not listed here get no
 * rule from this method.
 */
package id.co.galrirex.fms.uaa.web.security;

import id.co.galrirex.fms.uaa.core.service.redis.AccountSessionService;
import id.co.galrirex.foundation.auth.configs.SecurityConfig;

import org.springframework.context.annotation.Configuration;
import org.springframework.http.HttpMethod;
import org.springframework.security.config.annotation.method.configuration.EnableGlobalMethodSecurity;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.web.authentication.UsernamePasswordAuthenticationFilter;

@Configuration
@EnableWebSecurity
@EnableGlobalMethodSecurity(prePostEnabled = true, securedEnabled = true)
public class JWTConfigurer extends SecurityConfig {

    private final TokenProvider tokenProvider;
    private AccountSessionService accountSessionService;
    private JWTFilter jwtFilter;
    public JWTConfigurer(TokenProvider tokenProvider,
                         AccountSessionService accountSessionService,
                         JWTFilter jwtFilter) {
        this.tokenProvider = tokenProvider;
        this.accountSessionService = accountSessionService;
        this.jwtFilter = jwtFilter;
    }

    @Override
    protected HttpSecurity additionalSecurityOpts(HttpSecurity httpSecurity) throws Exception {
        // Placing the filter before UsernamePasswordAuthenticationFilter lets token-based
        // authentication set the security context earlier in the chain.
        httpSecurity
                .addFilterBefore(jwtFilter, UsernamePasswordAuthenticationFilter.class);

        // These rules are tied to the HTTP method: only POST opens the login and password routes,
        // and only GET opens "/" and "/test".
        httpSecurity
                .authorizeRequests()
                .antMatchers(HttpMethod.POST, "/user/auth/mobile/login").permitAll()
                .antMatchers(HttpMethod.POST, "/user/forgotpassword", "/user/resetpassword").permitAll()
                .antMatchers(HttpMethod.GET, "/").permitAll()
                .antMatchers(HttpMethod.GET, "/test").permitAll();

        // These matchers name no HTTP method, so they open the listed health, metrics and API-docs
        // paths to every method.
        httpSecurity.authorizeRequests()
                .antMatchers(
                        "/api/authenticate",
                        "/management/health",
                        "/management/health/**",
                        "/management/info",
                        "/management/prometheus")
                .permitAll()
                .antMatchers(
                        "/v2/api-docs",
                        "/configuration/ui",
                        "/swagger-resources/**",
                        "/configuration/security",
                        "/swagger-ui/**",
                        "/webjars/**")
                .permitAll();
        // Returns the same builder it was given, now with the filter and rules added.
        return httpSecurity;
    }
}
