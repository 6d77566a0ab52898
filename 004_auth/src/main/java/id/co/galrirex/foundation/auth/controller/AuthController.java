/*
 * REST endpoints for login and token refresh, returning the shared Response/Status wrapper. Login
 * loads the user, checks it exists and is enabled, compares the BCrypt password, then also runs
 * the AuthenticationManager before issuing a JWT, with a payload when enablePayload is set.
 * Refresh reissues a token taken from the configured header. The token goes both in the body and
 * in that header as "Bearer <token>". Exceptions from these handlers go to handleException, which
 * turns them into a 401 or 400 wrapper.
 */
package id.co.galrirex.foundation.auth.controller;

import com.fasterxml.jackson.core.JsonProcessingException;

import id.co.galrirex.foundation.auth.exception.AuthenticationException;
import id.co.galrirex.foundation.auth.model.exception.ModelConvertException;
import id.co.galrirex.foundation.auth.model.wrapper.LoginParameterWrapper;
import id.co.galrirex.foundation.auth.model.wrapper.LoginResponseWrapper;
import id.co.galrirex.foundation.auth.util.JwtTokenUtil;
import id.co.galrirex.foundation.auth.util.PasswordUtil;
import id.co.galrirex.foundation.base.wrapper.model.Request;
import id.co.galrirex.foundation.base.wrapper.model.Response;
import id.co.galrirex.foundation.base.wrapper.model.Status;

import java.util.Objects;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.DisabledException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

public abstract class AuthController {

    /**
     * Same header name as RestCustomAuthenticationFilter uses, so tokens issued here are the ones
     * the filter reads.
     */
    @Value("${jwt.header}")
    protected String tokenHeader;

    @Autowired
    protected AuthenticationManager authenticationManager;

    @Autowired
    protected JwtTokenUtil jwtTokenUtil;

    /**
     * The field name matches its type name; calls through it below use this field.
     */
    @Autowired
    protected UserDetailsService UserDetailsService;

    /**
     * False means generateToken(userDetails); true means the token also carries createPayload's
     * result.
     */
    protected boolean enablePayload = false;



    @RequestMapping(value = "/login", method = RequestMethod.POST,
            produces = MediaType.APPLICATION_JSON_VALUE)
    @ResponseBody
    public ResponseEntity<Response<LoginResponseWrapper>> createAuthenticationToken(
            @RequestBody Request<LoginParameterWrapper> request)
            throws AuthenticationException, ModelConvertException, JsonProcessingException,
            NullPointerException {

        // A missing parameter or object throws NullPointerException, which handleException answers
        // with 400.
        LoginParameterWrapper authenticationRequest = request.getParameter().getObject();

        final UserDetails userDetails =
                UserDetailsService.loadUserByUsername(authenticationRequest.getUsername());

        // Checks run in order: not found, then disabled, then password. Each failure becomes a 401
        // through handleException.
        if (userDetails == null) {
            throw new AuthenticationException("Account not found!");
        }

        if (!userDetails.isEnabled()) {
            throw new AuthenticationException("Account is already deleted or disabled!");
        }

        // The password is checked by BCrypt first; the AuthenticationManager is only called once
        // that match succeeds, and can still reject the login.
        if (PasswordUtil.matchesBCryptPassword(authenticationRequest.getPassword(),
                userDetails.getPassword())) {
            authenticate(authenticationRequest.getUsername(),
                    authenticationRequest.getPassword());
            String token;
            if (enablePayload) {
                token = jwtTokenUtil.generateToken(userDetails, createPayload(userDetails));
            } else {
                token = jwtTokenUtil.generateToken(userDetails);
            }

            Response<LoginResponseWrapper> respBody = new Response<LoginResponseWrapper>();
            Status statusWrapper = new Status();
            statusWrapper.setResponseCode(HttpStatus.OK.value() + "");
            statusWrapper.setResponseDesc("Login success.");
            statusWrapper.setResponseMessage("Login success.");
            respBody.setStatus(statusWrapper);
            // Only the token is filled in; the first wrapper field is null.
            respBody.setResult(new LoginResponseWrapper(null, token));

            HttpHeaders headers = new HttpHeaders();
            headers.add(tokenHeader, "Bearer " + token);

            return new ResponseEntity<Response<LoginResponseWrapper>>(respBody, headers,
                    HttpStatus.OK);
        } else {
            throw new BadCredentialsException("Bad Credentials!");
        }

    }


    @RequestMapping(value = "/refresh", method = RequestMethod.GET,
            produces = MediaType.APPLICATION_JSON_VALUE)
    public ResponseEntity<Response<LoginResponseWrapper>> refreshAndGetAuthenticationToken(
            HttpServletRequest request) {
        String authToken = request.getHeader(tokenHeader);
        // The first 7 characters are dropped without checking the prefix. "Bearer abc" gives
        // "abc", while a missing header or one of 7 or fewer characters gives null.
        final String token = authToken != null && authToken.length() > 7 ? authToken.substring(7) : null;

        Response<LoginResponseWrapper> respBody = new Response<LoginResponseWrapper>();
        Status statusWrapper = new Status();
        ResponseEntity<Response<LoginResponseWrapper>> resp = null;
        if (token != null && jwtTokenUtil.canTokenBeRefreshed(token)) {
            String refreshedToken = jwtTokenUtil.refreshToken(token);

            statusWrapper.setResponseCode(HttpStatus.OK.value() + "");
            statusWrapper.setResponseDesc("Refresh token success.");
            statusWrapper.setResponseMessage("Refresh token success.");
            respBody.setStatus(statusWrapper);
            respBody.setResult(new LoginResponseWrapper(null, refreshedToken));

            HttpHeaders headers = new HttpHeaders();
            headers.add(tokenHeader, "Bearer " + refreshedToken);

            resp = new ResponseEntity<Response<LoginResponseWrapper>>(respBody, headers,
                    HttpStatus.OK);
        } else {
            statusWrapper.setResponseCode(HttpStatus.BAD_REQUEST.value() + "");
            statusWrapper.setResponseDesc("Token can't be refreshed, please repeat login process.");
            statusWrapper
                    .setResponseMessage("Token can't be refreshed, please repeat login process.");
            respBody.setStatus(statusWrapper);
            respBody.setResult(null);
            // Refusal still answers HTTP 200; only the body's code says "400".
            resp = new ResponseEntity<Response<LoginResponseWrapper>>(respBody, HttpStatus.OK);
        }

        return resp;
    }

    /**
     * Each exception from this controller's handlers comes here. The project's
     * AuthenticationException and Spring's BadCredentialsException give 401, and anything else
     * gives 400. In every case the exception message becomes both the description and the message.
     */
    @ExceptionHandler(Exception.class)
    public ResponseEntity<Response> handleException(Exception e) {
        Response resp = new Response();
        Status statusWrapper = new Status();
        statusWrapper.setResponseDesc(e.getMessage());
        statusWrapper.setResponseMessage(e.getMessage());

        ResponseEntity<Response> error = null;

        if (e instanceof AuthenticationException || e instanceof BadCredentialsException) {
            statusWrapper.setResponseCode(HttpStatus.UNAUTHORIZED.value() + "");
            resp.setStatus(statusWrapper);
            error = new ResponseEntity<Response>(resp, HttpStatus.UNAUTHORIZED);
        } else {
            statusWrapper.setResponseCode(HttpStatus.BAD_REQUEST.value() + "");
            resp.setStatus(statusWrapper);
            error = new ResponseEntity<Response>(resp, HttpStatus.BAD_REQUEST);
        }
        return error;
    }


    protected void authenticate(String username, String password) {
        // Null username or password throws NullPointerException before the manager is called.
        Objects.requireNonNull(username);
        Objects.requireNonNull(password);

        try {
            // DisabledException and BadCredentialsException are rewrapped as the project's
            // AuthenticationException so handleException answers 401. Other
            // AuthenticationException subtypes from the manager reach the handler as they are and
            // get 400.
            authenticationManager
                    .authenticate(new UsernamePasswordAuthenticationToken(username, password));
        } catch (DisabledException e) {
            throw new AuthenticationException("User is disabled!", e);
        } catch (BadCredentialsException e) {
            throw new AuthenticationException("Bad credentials!", e);
        }
    }

    /**
     * Protected, so only subclasses can switch payload tokens on.
     */
    protected void setEnablePayload(boolean enablePayload) {
        this.enablePayload = enablePayload;
    }

    /**
     * Returns an empty payload by default; subclasses override it to put their own data into the
     * token.
     */
    protected String createPayload(UserDetails userDetails) {
        return "";
    }

}
