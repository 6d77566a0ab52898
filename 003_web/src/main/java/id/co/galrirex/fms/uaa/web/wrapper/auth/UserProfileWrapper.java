package id.co.galrirex.fms.uaa.web.wrapper.auth;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Profile fields a user may change on its own account.
 */
public class UserProfileWrapper {

    /**
     * Filled by Jackson through the field annotations. A field the request omits stays null.
     */
    @JsonProperty("email")
    private String email;

    @JsonProperty("fullname")
    private String fullname;

    public String getEmail() {
        return email;
    }

    public String getFullname() {
        return fullname;
    }
}
