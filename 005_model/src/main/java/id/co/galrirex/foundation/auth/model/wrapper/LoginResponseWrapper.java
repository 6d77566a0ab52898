/*
 * Adds a login token string to the MsgResponse reply; each constructor passes its code and message
 * to the parent and then stores the token.
 */
package id.co.galrirex.foundation.auth.model.wrapper;

import com.fasterxml.jackson.annotation.JsonInclude;

import id.co.galrirex.foundation.base.wrapper.model.MsgResponse;

/**
 * Null fields are left out of the JSON, but the default empty-string token is still written.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class LoginResponseWrapper extends MsgResponse {

	public LoginResponseWrapper() {
		super();
	}

	public LoginResponseWrapper(String token) {
		this.token = token;
	}

	public LoginResponseWrapper(String code, String token) {
		super(code);
		this.token = token;
	}

	public LoginResponseWrapper(String code, String token, String message) {
		super(code, message);
		this.token = token;
	}

	/**
	 * This initializer runs after the super call but before the constructor body, so a token
	 * passed to a constructor replaces the empty default.
	 */
	private String token = "";

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

}
