/*
 * Boots a Spring application that joins the foundation auth library to a working host. It scans
 * the library's entities and repositories, imports the user token manager, registers
 * JwtUserDetailService as the user details service and seeds one user on start. Nested subclasses
 * turn the library's controller, token provider, entry point and filter into beans; the security
 * config subclass places the filter ahead of Spring's username/password filter, and that filter
 * resolves each token's user through HostTokenProvider.
 */
package example.authhost;

import id.co.galrirex.foundation.auth.common.BaseTokenProvider;
import id.co.galrirex.foundation.auth.common.RestCustomAuthenticationFilter;
import id.co.galrirex.foundation.auth.common.UnauthorizeEntryPoint;
import id.co.galrirex.foundation.auth.configs.SecurityConfig;
import id.co.galrirex.foundation.auth.controller.AuthController;
import id.co.galrirex.foundation.auth.model.User;
import id.co.galrirex.foundation.auth.repository.UserDetailRepository;
import id.co.galrirex.foundation.auth.services.impl.JwtUserDetailService;
import id.co.galrirex.foundation.auth.services.impl.UserTokenManagerImpl;
import id.co.galrirex.foundation.auth.util.JwtTokenUtil;
import id.co.galrirex.foundation.auth.util.PasswordUtil;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.web.authentication.UsernamePasswordAuthenticationFilter;
import org.springframework.stereotype.Component;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Example host of the foundation auth library: it subclasses the abstract pieces, uses the
 * foundation user details service and token manager on a database of its own, and seeds the user
 * demo / test123.
 */
@SpringBootApplication
@EntityScan("id.co.galrirex.foundation.auth.model")
@EnableJpaRepositories("id.co.galrirex.foundation.auth.repository")
@Import(UserTokenManagerImpl.class)
public class AuthHostApplication {

    public static void main(String[] args) {
        SpringApplication.run(AuthHostApplication.class, args);
    }

    /**
     * The library class is created here as a bean; the host defines no user details service of its
     * own.
     */
    @Bean
    public JwtUserDetailService userDetailsService() {
        return new JwtUserDetailService();
    }

    @Bean
    public CommandLineRunner seedUser(UserDetailRepository users) {
        // Runs once after startup; the lookup makes seeding repeatable, since without it a second
        // start against the same database would break on the unique username column.
        return args -> {
            if (users.findByUsername("demo") == null) {
                // Only the BCrypt hash from PasswordUtil is stored, never the plain password.
                users.save(new User("demo", PasswordUtil.encodeBCryptPassword("test123")));
            }
        };
    }

    /**
     * Empty subclass: the inherited handlers are served under /auth, such as /auth/login and
     * /auth/refresh that the test calls.
     */
    @RestController
    @RequestMapping("/auth")
    public static class HostAuthController extends AuthController {
    }

    @Component
    public static class HostTokenProvider extends BaseTokenProvider {
    }

    @Component
    public static class HostEntryPoint extends UnauthorizeEntryPoint {
    }

    @Component
    public static class HostAuthFilter extends RestCustomAuthenticationFilter {

        /**
         * Used to turn a token into the authenticated principal in extractUserDetail.
         */
        private final HostTokenProvider tokenProvider;

        /**
         * The header name comes from the jwt.header property and goes to the base filter together
         * with the shared JwtTokenUtil.
         */
        public HostAuthFilter(JwtTokenUtil jwtTokenUtil, @Value("${jwt.header}") String tokenHeader,
                              HostTokenProvider tokenProvider) {
            super(jwtTokenUtil, tokenHeader);
            this.tokenProvider = tokenProvider;
        }

        @Override
        protected UserDetails extractUserDetail(String token) {
            // Assumes the provider's Authentication holds a UserDetails principal; any other
            // principal type makes this cast throw ClassCastException.
            return (UserDetails) tokenProvider.getAuthentication(token).getPrincipal();
        }

        @Override
        protected void additionalFlowAfterAutenticated(HttpServletRequest request) {
            // nothing beyond the authentication itself in this host
        }
    }

    @Configuration
    @EnableWebSecurity
    public static class HostSecurityConfig extends SecurityConfig {

        private final HostAuthFilter filter;

        public HostSecurityConfig(HostAuthFilter filter) {
            this.filter = filter;
        }

        /**
         * Puts the host filter before UsernamePasswordAuthenticationFilter, so a token becomes an
         * authentication before that login filter runs.
         */
        @Override
        protected HttpSecurity additionalSecurityOpts(HttpSecurity httpSecurity) {
            return httpSecurity.addFilterBefore(filter, UsernamePasswordAuthenticationFilter.class);
        }
    }
}
