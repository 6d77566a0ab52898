/*
 * JSON holder for one menu entry: parent code, own code, name, path, icon and sort value, with an
 * optional list of function details. Null fields are omitted, and the ordered keys come first.
 */
package id.co.galrirex.fms.uaa.model.auth;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({ "menuParent", "menuCode", "menuName", "menuPath", "details" })
public class MenuWrapper {
	
	@JsonProperty("menuParent")
	private String menuParent;
	@JsonProperty("menuCode")
	private String menuCode;
	@JsonProperty("menuName")
	private String menuName;
	@JsonProperty("menuPath")
	private String menuPath;
	
	// Starts as null, unlike the menu list in the group holder, so "details" is left out of the
	// JSON until setDetails gives it a list.
	@JsonProperty("details")
	private List<DetailWrapper> details = null;
	
	// Carries no annotation of its own; under Jackson's default detection it is still read and
	// written through its public getter and setter.
	private Long menuSort;
	
	// Not in the property order, so it is written after the listed keys when not null.
	@JsonProperty
	private String menuIcon;
	
	public String getMenuParent() {
		return menuParent;
	}
	public String getMenuCode() {
		return menuCode;
	}
	public String getMenuName() {
		return menuName;
	}
	public String getMenuPath() {
		return menuPath;
	}
	public List<DetailWrapper> getDetails() {
		return details;
	}
	public Long getMenuSort() {
		return menuSort;
	}
	public String getMenuIcon() {
		return menuIcon;
	}
	@JsonProperty("menuParent")
	public void setMenuParent(final String menuParent) {
		this.menuParent = menuParent;
	}
	@JsonProperty("menuCode")
	public void setMenuCode(final String menuCode) {
		this.menuCode = menuCode;
	}
	@JsonProperty("menuName")
	public void setMenuName(final String menuName) {
		this.menuName = menuName;
	}
	@JsonProperty("menuPath")
	public void setMenuPath(final String menuPath) {
		this.menuPath = menuPath;
	}
	@JsonProperty("details")
	public void setDetails(final List<DetailWrapper> details) {
		this.details = details;
	}
	public void setMenuSort(final Long menuSort) {
		this.menuSort = menuSort;
	}
	
	@JsonProperty
	public void setMenuIcon(final String menuIcon) {
		this.menuIcon = menuIcon;
	}
	
	
}
