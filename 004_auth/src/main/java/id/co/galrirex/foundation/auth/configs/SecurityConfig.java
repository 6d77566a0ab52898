package id.co.galrirex.foundation.auth.configs;

import id.co.galrirex.foundation.auth.util.JwtTokenUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.http.HttpMethod;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.config.annotation.authentication.builders.AuthenticationManagerBuilder;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.WebSecurityConfigurerAdapter;
import org.springframework.security.config.http.SessionCreationPolicy;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.security.web.AuthenticationEntryPoint;

/**
 * Stateless token security of a host: CSRF off, failures answered by the host's
 * AuthenticationEntryPoint, users from its UserDetailsService with BCrypt passwords, login routes
 * open, then the subclass's own rules, then every other request authenticated.
 */
public class SecurityConfig extends WebSecurityConfigurerAdapter {

    @Autowired
    private AuthenticationEntryPoint authenticationEntryPoint;

    @Autowired
    private UserDetailsService userDetailsService;

    public SecurityConfig() {
        super();
    }

    // Static, so the token filter the subclass is built with can take it without a cycle
    @Bean
    public static JwtTokenUtil jwtTokenUtil() {
        return new JwtTokenUtil();
    }

    /**
     * Exposed as a bean so other beans can inject the manager.
     */
    @Bean
    @Override
    public AuthenticationManager authenticationManagerBean() throws Exception {
        return super.authenticationManagerBean();
    }

    @Override
    protected void configure(AuthenticationManagerBuilder auth) throws Exception {
        // Stored passwords must be BCrypt hashes, or no login will match.
        auth.userDetailsService(userDetailsService).passwordEncoder(new BCryptPasswordEncoder());
    }

    @Override
    protected void configure(HttpSecurity http) throws Exception {
        // With no cookie session, CSRF checks are turned off. STATELESS creates no HttpSession, so
        // each request proves itself by its token. Only POST to "/login" or any path ending
        // "/login" is open.
        http.csrf().disable()
                .exceptionHandling().authenticationEntryPoint(authenticationEntryPoint).and()
                .sessionManagement().sessionCreationPolicy(SessionCreationPolicy.STATELESS).and()
                .authorizeRequests()
                .antMatchers(HttpMethod.POST, "/login", "/**/login").permitAll();
        // The subclass's rules come after the login permit and before anyRequest; Spring refuses
        // matchers added after anyRequest.
        additionalSecurityOpts(http)
                .authorizeRequests()
                .anyRequest().authenticated();
    }

    /**
     * Hook for the host's filters and open routes; the default adds nothing.
     */
    protected HttpSecurity additionalSecurityOpts(HttpSecurity httpSecurity) throws Exception {
        return httpSecurity;
    }
}
