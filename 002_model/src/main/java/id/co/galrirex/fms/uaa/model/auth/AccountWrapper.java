/*
 * A serializable bean for the logged-in account. Jackson reads and writes all five fields under
 * the names in their @JsonProperty annotations. That field-level annotation is why fullName and
 * email still appear in JSON, although they have setters and no getters.
 */
package id.co.galrirex.fms.uaa.model.auth;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

/**
 * The logged-in account as a session holds it.
 */
public class AccountWrapper implements Serializable {

    /**
     * Pinned so that Java serialization does not derive a version from the class layout; a
     * different value makes earlier serialized copies fail to read back.
     */
    private static final long serialVersionUID = 1L;

    @JsonProperty("id")
    private Long id;

    @JsonProperty("username")
    private String username;

    @JsonProperty("fullName")
    private String fullName;

    @JsonProperty("email")
    private String email;

    /**
     * Holds the list reference passed to the setter, not a copy, in that list's order.
     */
    @JsonProperty("roleCodes")
    private List<String> roleCodes;

    public AccountWrapper() {
    }

    public Long getId() {
        return id;
    }

    public void setId(final Long id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(final String username) {
        this.username = username;
    }

    public void setFullName(final String fullName) {
        this.fullName = fullName;
    }

    public void setEmail(final String email) {
        this.email = email;
    }

    public List<String> getRoleCodes() {
        return roleCodes;
    }

    public void setRoleCodes(final List<String> roleCodes) {
        this.roleCodes = roleCodes;
    }
}
