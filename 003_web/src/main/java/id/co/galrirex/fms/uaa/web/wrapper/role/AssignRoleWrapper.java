/*
 * The request body for giving roles to one user: the user's id and a list of RoleAccount objects.
 * The tests fill only the code field of each role.
 */
package id.co.galrirex.fms.uaa.web.wrapper.role;

import com.fasterxml.jackson.annotation.JsonProperty;

import id.co.galrirex.fms.uaa.model.db.user.RoleAccount;

import java.util.List;

/**
 * Roles, by code, to give one user.
 */
public class AssignRoleWrapper {

    @JsonProperty("userId")
    private Long userId;

    @JsonProperty("roles")
    private List<RoleAccount> roles;

    public Long getUserId() {
        return userId;
    }

    public List<RoleAccount> getRoles() {
        return roles;
    }
}
