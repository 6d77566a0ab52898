/*
 * Checked exception signalling that no user token matches a lookup; the no-argument form carries a
 * fixed default message, and the other constructors pass message, cause and stack-trace options
 * straight to Exception.
 */
package id.co.galrirex.foundation.auth.exception;

public class UserTokenNotFoundException extends Exception {

	private static final String EXC_DEFAULT_MSG = "[ERROR] USER TOKEN NOT FOUND!";
	
	public UserTokenNotFoundException() {
		super(EXC_DEFAULT_MSG);
	}

	public UserTokenNotFoundException(String message) {
		super(message);
	}

	public UserTokenNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}

	public UserTokenNotFoundException(Throwable cause) {
		super(cause);
	}

	public UserTokenNotFoundException(String message, Throwable cause, boolean enableSuppression,
			boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

}
