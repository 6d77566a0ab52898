package id.co.galrirex.fms.uaa.web.wrapper.reset;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Account asking for a reset link, by email or by username.
 */
public class PasswordResetRequestWrapper {

    /**
     * Either field may be absent, and then it reads as null.
     */
    @JsonProperty("email")
    private String email;

    @JsonProperty("username")
    private String username;

    public String getEmail() {
        return email;
    }

    public String getUsername() {
        return username;
    }
}
