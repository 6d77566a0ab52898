/*
 * Acts as the Spring Security entry point for rejected unauthenticated requests, writing a JSON
 * Response wrapper in place of the default error page. It chooses the message from a status code
 * already placed on the servlet response. Any other status falls back to code 9900 with the
 * exception's message and HTTP 400. CORS headers are added so that browser clients on other
 * origins can read the error body.
 */
package id.co.galrirex.fms.uaa.web.security;

import com.fasterxml.jackson.databind.ObjectMapper;

import id.co.galrirex.foundation.base.wrapper.model.Response;
import id.co.galrirex.foundation.base.wrapper.model.Status;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.http.HttpStatus;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.AuthenticationEntryPoint;
import org.springframework.stereotype.Component;

@Component("authenticationEntryPoint")
public class AuthExceptionEntryPoint implements AuthenticationEntryPoint{
	private static final long serialVersionUID = -8970718418437077606L;
	protected final Logger log = LogManager.getLogger(this.getClass());

	@SuppressWarnings("rawtypes")
	@Override
	public void commence(HttpServletRequest request, HttpServletResponse response,
			AuthenticationException authException) throws IOException, ServletException {
		Response responseWrapper = new Response();
		// Statuses 9911 to 9914 must already be set on the response before this runs. They are
		// echoed back as the wrapper's status code, each with its own message, and answered with
		// HTTP 401, since a four-digit code is no valid HTTP status.
		if (9911 == response.getStatus()) {
			responseWrapper.setStatus(new Status(response.getStatus() + "","The token is expired, please renew your authentication."));
		}else if(9912 == response.getStatus()) {
			responseWrapper.setStatus(new Status(response.getStatus() + "","An error occurred during getting payloads from token."));
		}else if(9913 == response.getStatus()) {
			responseWrapper.setStatus(new Status(response.getStatus() + "","This user is not allowed to access current request url."));
		}else if(9914 == response.getStatus()) {
			responseWrapper.setStatus(new Status(response.getStatus() + "","This user is already inactive/deleted."));
		}else {
			// Example: a response still at status 200 gets wrapper code 9900 and is switched to
			// HTTP 400.
			responseWrapper.setStatus(new Status("9900", authException.getMessage()));
			response.setStatus(HttpStatus.BAD_REQUEST.value());
		}
		// Only the 9911 to 9914 branches reach this, since the fallback branch has already set
		// 400; for example, 9912 becomes HTTP 401.
		if (response.getStatus() > 999) {
			response.setStatus(HttpStatus.UNAUTHORIZED.value());
		}
		ObjectMapper mapper = new ObjectMapper();
        response.addHeader("Access-Control-Allow-Origin", "*");
        response.addHeader("Access-Control-Allow-Methods", "GET, POST, DELETE, PUT, OPTIONS, HEAD");
        response.addHeader("Access-Control-Allow-Headers", "Content-Type, Accept, X-Requested-With");
        response.setContentType("application/json");
		// println writes the JSON followed by a line separator.
		response.getOutputStream().println(mapper.writeValueAsString(responseWrapper));
	}
}
