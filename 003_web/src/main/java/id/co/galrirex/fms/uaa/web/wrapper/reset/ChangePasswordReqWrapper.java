package id.co.galrirex.fms.uaa.web.wrapper.reset;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * New password with its confirmation; the old one is needed when changing, not when resetting.
 */
public class ChangePasswordReqWrapper {

    /**
     * Each field is null when the JSON omits it, as a reset request may for oldPassword. The class
     * itself checks nothing.
     */
    @JsonProperty("oldPassword")
    private String oldPassword;

    @JsonProperty("password")
    private String password;

    @JsonProperty("confirmPassword")
    private String confirmPassword;

    public String getOldPassword() {
        return oldPassword;
    }

    public String getPassword() {
        return password;
    }

    public String getConfirmPassword() {
        return confirmPassword;
    }
}
