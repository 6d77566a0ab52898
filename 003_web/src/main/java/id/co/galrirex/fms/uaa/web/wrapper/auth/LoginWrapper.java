package id.co.galrirex.fms.uaa.web.wrapper.auth;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Credentials of the web login.
 */
public class LoginWrapper {

    @JsonProperty("username")
    private String username;

    @JsonProperty("password")
    private String password;

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
