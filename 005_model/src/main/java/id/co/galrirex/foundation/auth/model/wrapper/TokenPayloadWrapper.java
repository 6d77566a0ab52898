/*
 * Jackson payload that adds the user id, role list, menu permissions and deprecated endpoint
 * permission strings to AbstractPayloadWrapper's fields. Every field is written, with null values
 * shown as null, and the listed property order puts those names first.
 */
package id.co.galrirex.foundation.auth.model.wrapper;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import id.co.galrirex.foundation.auth.model.Role;

import java.util.Collection;
import java.util.List;

@JsonInclude(JsonInclude.Include.ALWAYS)
@JsonPropertyOrder({ "username", "roles", "menuPermission", "endpointPermissions" })
public class TokenPayloadWrapper extends AbstractPayloadWrapper {
	
	// Serialized under the JSON key "id" rather than "userId".
	@JsonProperty("id")
	private Long userId;
	
	@JsonProperty
	private List<Role> authorities;
	
	@JsonProperty("menuPermission")
	private MenuPermissionWrapper menuPermission;
	
	@Deprecated
	@JsonProperty("endpointPermissions")
	private List<String> endpointPermissions;

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	// The explicit "menuPermission" name on the field, getter and setter keeps all three bound to
	// one JSON property.
	@JsonProperty("menuPermission")
	public MenuPermissionWrapper getMenuPermission() {
		return menuPermission;
	}

	@JsonProperty("menuPermission")
	public void setMenuPermission(MenuPermissionWrapper menuPermission) {
		this.menuPermission = menuPermission;
	}

	public List<String> getEndpointPermissions() {
		return endpointPermissions;
	}

	public void setEndpointPermissions(List<String> endpointPermissions) {
		this.endpointPermissions = endpointPermissions;
	}

	// Returns the stored list itself as a Collection, while the setter requires a List.
	public Collection<Role> getAuthorities() {
		return this.authorities;
	}

	public void setAuthorities(List<Role> authorities) {
		this.authorities = authorities;
	}

}
