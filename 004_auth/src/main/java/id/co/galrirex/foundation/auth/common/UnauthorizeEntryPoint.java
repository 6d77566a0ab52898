/*
 * Builds the JSON error reply when an unauthenticated request is refused. It reads the four-digit
 * status that RestCustomAuthenticationFilter left on the response and picks a matching message for
 * the body. It then sets a real HTTP status, adds CORS headers and writes the wrapped Status as
 * JSON.
 */
package id.co.galrirex.foundation.auth.common;

import com.fasterxml.jackson.databind.ObjectMapper;

import id.co.galrirex.foundation.base.wrapper.model.Response;
import id.co.galrirex.foundation.base.wrapper.model.Status;

import java.io.IOException;
import java.io.Serializable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.AuthenticationEntryPoint;

public abstract class UnauthorizeEntryPoint implements AuthenticationEntryPoint, Serializable {

    private static final long serialVersionUID = -8970718418437077606L;
    protected final Logger log = LogManager.getLogger(this.getClass());

    @Override
    public void commence(HttpServletRequest request, HttpServletResponse response,
            AuthenticationException authException) throws IOException, ServletException {

        Response<String> wrapResponse = new Response<String>();

        // Codes 9911 to 9914 go into the body unchanged with a fixed message; the HTTP status is
        // corrected below.
        if (9911 == response.getStatus()) {
            wrapResponse.setStatus(new Status(response.getStatus() + "",
                    "The token is expired, please renew your authentication."));
        } else if (9912 == response.getStatus()) {
            wrapResponse.setStatus(new Status(response.getStatus() + "",
                    "An error occurred during getting payloads from token."));
        } else if (9913 == response.getStatus()) {
            wrapResponse.setStatus(new Status(response.getStatus() + "",
                    "This user is not allowed to access current request url."));
        } else if (9914 == response.getStatus()) {
            wrapResponse.setStatus(
                    new Status(response.getStatus() + "", "This user is already inactive/deleted."));
        } else {
            // Any other status, for example a plain 200, means the filter recorded nothing. The
            // body gets code "9900" with the exception message, and HTTP becomes 400, so the check
            // below does not fire.
            wrapResponse.setStatus(new Status("9900", authException.getMessage()));
            response.setStatus(HttpStatus.BAD_REQUEST.value());
        }
        // a four-digit code is no valid HTTP status: the body carries it, HTTP says 401
        if (response.getStatus() > 999) {
            response.setStatus(HttpStatus.UNAUTHORIZED.value());
        }
        ObjectMapper mapper = new ObjectMapper();
        // The headers are added by hand because this method writes the whole response itself.
        response.addHeader("Access-Control-Allow-Origin", "*");
        response.addHeader("Access-Control-Allow-Methods", "GET, POST, DELETE, PUT, OPTIONS, HEAD");
        response.addHeader("Access-Control-Allow-Headers", "Content-Type, Accept, X-Requested-With");
        response.setContentType(MediaType.APPLICATION_JSON_VALUE);
        // The Response wrapper is serialised with a fresh ObjectMapper and written as a single
        // line.
        response.getOutputStream().println(mapper.writeValueAsString(wrapResponse));
    }

}
