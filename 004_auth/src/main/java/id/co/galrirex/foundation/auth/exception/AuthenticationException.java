package id.co.galrirex.foundation.auth.exception;

/**
 * Unchecked failure of a login or of a token check.
 */
public class AuthenticationException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public AuthenticationException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying failure as the cause, so its stack trace is not lost.
     */
    public AuthenticationException(String message, Throwable cause) {
        super(message, cause);
    }
}
