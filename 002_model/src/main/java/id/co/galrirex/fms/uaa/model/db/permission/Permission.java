/*
 * Maps a permission row: one action with a label and a sort value, attached to a menu through the
 * menu_code column, with an optional endpoint key. The menu link is write-only in JSON. Readers
 * see the transient menuCode instead, which the post-load hook copies from the menu together with
 * the menu's sort value. A Permission can also be built from a PermissionDTO when a menu's
 * permissions arrive in transport form.
 */
package id.co.galrirex.fms.uaa.model.db.permission;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import id.co.galrirex.fms.uaa.model.CommonModel;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.PostLoad;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.validation.constraints.NotEmpty;

import org.hibernate.validator.constraints.Length;

@Entity
@Table(name = "permission")
@JsonInclude(value = JsonInclude.Include.NON_EMPTY)
public class Permission extends CommonModel<Long> {

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    @Column(name = "permission_id")
    @JsonProperty
    private Long permissionId;

    /**
     * Many permissions per menu. This side owns the menu_code foreign key that Menu.permissions
     * maps back to.
     */
    @ManyToOne
    @JoinColumn(name = "menu_code")
    @JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
    private Menu menu;

    /**
     * Not persisted. It holds the menu's code for JSON, filled either on load or from a DTO, and
     * validation limits it to 50 characters.
     */
    @Transient
    @JsonProperty
    @Length(max = 50)
    private String menuCode;

    /**
     * Copy of the owning menu's menuSort, taken on load and kept out of JSON.
     */
    @Transient
    @JsonIgnore
    private Long menuSort;

    @NotEmpty
    @Length(max = 50)
    @Column(length = 50)
    @JsonProperty
    private String action;

    @Column(length = 50)
    @NotEmpty
    private String label;

    @Column(length = 10)
    private Long sort;

    @Column(name = "endpoint_key", length = 60)
    private String endpointKey;

    /**
     * Starts with the inherited deleted flag set to false.
     */
    public Permission() {
        this.deleted = Boolean.FALSE;
    }

    /**
     * Copies the five DTO values. The menu association, endpoint key and deleted flag are left
     * unset, so menuCode is the only link to the menu.
     */
    public Permission(PermissionDTO permissionDTO) {
        this.permissionId = permissionDTO.getPermissionId();
        this.menuCode = permissionDTO.getMenuCode();
        this.action = permissionDTO.getAction();
        this.label = permissionDTO.getLabel();
        this.sort = permissionDTO.getSort();
    }

    @Override
    @JsonIgnore
    @Transient
    public Long getId() {
        return permissionId;
    }

    @Override
    @JsonIgnore
    @Transient
    public void setId(Long permissionId) {
        this.permissionId = permissionId;
    }

    /**
     * Reads through menu without a null check, so every loaded row must reference a menu. It
     * copies the menu's code and sort into the two transient fields.
     */
    @PostLoad
    public void loadMenuCode() {
        this.menuCode = menu.getMenuCode();
        this.menuSort = menu.getMenuSort();
    }

    @Override
    public String toString() {
        return "Permission{" +
                "permissionId=" + permissionId +
                ", menuCode='" + menuCode + '\'' +
                ", action='" + action + '\'' +
                ", label='" + label + '\'' +
                ", sort=" + sort +
                ", endpointKey=" + endpointKey +
                '}';
    }

    @JsonProperty
    public void setPermissionId(final Long permissionId) {
        this.permissionId = permissionId;
    }

    @JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
    public void setMenu(final Menu menu) {
        this.menu = menu;
    }

    @JsonProperty
    public void setMenuCode(final String menuCode) {
        this.menuCode = menuCode;
    }

    @JsonIgnore
    public void setMenuSort(final Long menuSort) {
        this.menuSort = menuSort;
    }

    @JsonProperty
    public void setAction(final String action) {
        this.action = action;
    }

    public void setLabel(final String label) {
        this.label = label;
    }

    public void setSort(final Long sort) {
        this.sort = sort;
    }

    public void setEndpointKey(final String endpointKey) {
        this.endpointKey = endpointKey;
    }

    public Long getPermissionId() {
        return permissionId;
    }

    public Menu getMenu() {
        return menu;
    }

    public String getMenuCode() {
        return menuCode;
    }

    public Long getMenuSort() {
        return menuSort;
    }

    public String getAction() {
        return action;
    }

    public String getLabel() {
        return label;
    }

    public Long getSort() {
        return sort;
    }

    public String getEndpointKey() {
        return endpointKey;
    }
}
