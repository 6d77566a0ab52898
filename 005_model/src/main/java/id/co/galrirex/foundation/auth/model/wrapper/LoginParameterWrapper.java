/*
 * Login credentials read from JSON; there are no setters, so Jackson fills both fields directly
 * through their annotations.
 */
package id.co.galrirex.foundation.auth.model.wrapper;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Credentials sent to the login route.
 */
public class LoginParameterWrapper {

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
