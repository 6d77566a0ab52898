package id.co.galrirex.fms.uaa.web.rest.error;

/**
 * Refused login: the account is missing, disabled or its credentials are wrong.
 */
public class AuthorizationException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Checked exception, so every login path must catch or declare it.
     */
    public AuthorizationException(String message) {
        super(message);
    }

    public AuthorizationException(String message, Throwable cause) {
        super(message, cause);
    }
}
