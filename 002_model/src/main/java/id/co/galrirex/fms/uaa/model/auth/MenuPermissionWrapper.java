/*
 * JSON holder that groups a list of menu entries under a group name and code. Its menu list starts
 * empty, not null, so it still appears as [] even when no entry is added.
 */
package id.co.galrirex.fms.uaa.model.auth;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.ArrayList;
import java.util.List;

/**
 * Model for return data get permission UI
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({ "groupMenu", "menu" })
public class MenuPermissionWrapper {

	@JsonProperty
	private String groupMenu;
	
	// Absent from the property order, so it is written after groupMenu and menu, and it is omitted
	// when null.
	@JsonProperty
	private String groupCode;

	@JsonProperty("menu")
	private List<MenuWrapper> menu = new ArrayList<>();
	
	@JsonProperty
	public void setGroupMenu(final String groupMenu) {
		this.groupMenu = groupMenu;
	}
	
	@JsonProperty
	public void setGroupCode(final String groupCode) {
		this.groupCode = groupCode;
	}
	
	// Stores the given list itself, so later changes by the caller show up here; passing null
	// drops "menu" from the JSON.
	@JsonProperty("menu")
	public void setMenu(final List<MenuWrapper> menu) {
		this.menu = menu;
	}
	
	public String getGroupMenu() {
		return groupMenu;
	}
	
	public String getGroupCode() {
		return groupCode;
	}
	
	public List<MenuWrapper> getMenu() {
		return menu;
	}
}
