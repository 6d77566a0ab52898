/*
 * Maps a menu row keyed by its menu code. Menus form a tree through a self-reference to a parent
 * menu, and each menu holds an ordered list of permissions. In JSON the object links are hidden:
 * the parent is write-only and appears only as the menuParent code that the post-load hook fills,
 * and permissions travel as PermissionDTO objects under the permissions key. The two convert
 * methods copy between the persisted Permission list and the DTO list. Callers convert after
 * loading and before serializing, or after receiving input and before saving.
 */
package id.co.galrirex.fms.uaa.model.db.permission;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import id.co.galrirex.fms.uaa.model.CommonModel;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.PostLoad;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.validation.constraints.NotEmpty;

import org.hibernate.annotations.Type;

/**
 * Null and empty values, including empty lists, are left out of the serialized JSON.
 */
@Entity
@Table(name = "menu")
@JsonInclude(value = JsonInclude.Include.NON_EMPTY)
public class Menu extends CommonModel<String> {

    @Id
    @Column(length = 50)
    @JsonProperty
    @NotEmpty
    private String menuCode;

    @Column(length = 50)
    @JsonProperty
    private String menuAlias;

    @Column(length = 100)
    @JsonProperty
    @NotEmpty
    private String menuLabel;

    @Column(length = 50)
    @JsonProperty
    @NotEmpty
    private String menuType;

    /**
     * The menu_parent column holds the parent's menuCode. The parent is accepted from JSON but
     * never written out, so a serialized menu does not nest its ancestors.
     */
    @ManyToOne
    @JoinColumn(name = "menu_parent", referencedColumnName = "menuCode")
    @JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
    private Menu parent;

    /**
     * Not persisted. It is set from the parent on load and is the only form of the parent that
     * appears in output JSON.
     */
    @Transient
    @JsonProperty("menuParent")
    private String menuParentCode;

    @Lob
    @Type(type = "org.hibernate.type.StringType")
    @Column
    @NotEmpty
    @JsonProperty
    private String menuPath;

    @Column(length = 10, nullable = false)
    @JsonProperty
    private Long menuSort;

    @Column(length = 50)
    @JsonProperty("menuIcon")
    private String menuIcon;

    /**
     * Stored as Y or N through Hibernate's yes_no type, and defaults to true for new menus.
     */
    @Type(type = "yes_no")
    private Boolean menuStatus = Boolean.TRUE;

    @Column(length = 50)
    private String menuAppCode;

    /**
     * Inverse side of Permission.menu, so the foreign key lives on the permission rows.
     * Permissions load in ascending sort order, and ties are broken by menu code.
     */
    @JsonIgnore
    @OneToMany(mappedBy = "menu")
    @OrderBy("sort asc, menu.menuCode asc")
    private List<Permission> permissions = new ArrayList<>();

    @Transient
    @JsonProperty("permissions")
    private List<PermissionDTO> permissionDTOs = new ArrayList<>();

    @Override
    @JsonIgnore
    @Transient
    public String getId() {
        return menuCode;
    }

    @Override
    @JsonIgnore
    @Transient
    public void setId(String menuCode) {
        this.menuCode = menuCode;
    }

    /**
     * Copies the parent's code unless there is no parent or the parent is flagged deleted. In
     * either of those cases menuParentCode keeps its current value, which is null on a fresh load.
     */
    @PostLoad
    public void processTransient() {
        if(this.parent!=null && !this.parent.isDeleted()){
            this.menuParentCode = parent.getMenuCode();
        }
    }

    /**
     * Appends one DTO per persisted permission without clearing the list first, so each further
     * call adds another full set of entries.
     */
    @JsonIgnore
    public void convertPermissionDtos() {
        for (Permission p : permissions) {
            permissionDTOs.add(new PermissionDTO(p));
        }
    }

    /**
     * Works the other way from convertPermissionDtos and also appends. Each new Permission gets
     * the DTO's menu code string but no Menu reference.
     */
    @JsonIgnore
    public void convertPermissions() {
        for (PermissionDTO p : permissionDTOs) {
            permissions.add(new Permission(p));
        }
    }

    /**
     * Prints the parent's own toString, so the output walks the whole ancestor chain. The
     * permissions are printed too, and that stays finite because Permission.toString does not
     * print its menu.
     */
    @Override
    public String toString() {
        return "Menu{" +
                "menuCode='" + menuCode + '\'' +
                ", menuAlias='" + menuAlias + '\'' +
                ", menuLabel='" + menuLabel + '\'' +
                ", menuType='" + menuType + '\'' +
                ", parent=" + parent+
                ", menuParentCode='" + menuParentCode + '\'' +
                ", menuPath='" + menuPath + '\'' +
                ", menuSort=" + menuSort +
                '\'' + ", menuIcon=" + menuIcon +
                '\'' + ", menuStatus=" + menuStatus +
                ", menuAppCode='" + menuAppCode + '\'' +
                ", permissions=" + permissions +
                '}';
    }

    @JsonProperty
    public void setMenuCode(final String menuCode) {
        this.menuCode = menuCode;
    }

    @JsonProperty
    public void setMenuAlias(final String menuAlias) {
        this.menuAlias = menuAlias;
    }

    @JsonProperty
    public void setMenuLabel(final String menuLabel) {
        this.menuLabel = menuLabel;
    }

    @JsonProperty
    public void setMenuType(final String menuType) {
        this.menuType = menuType;
    }

    @JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
    public void setParent(final Menu parent) {
        this.parent = parent;
    }

    @JsonProperty("menuParent")
    public void setMenuParentCode(final String menuParentCode) {
        this.menuParentCode = menuParentCode;
    }

    @JsonProperty
    public void setMenuPath(final String menuPath) {
        this.menuPath = menuPath;
    }

    @JsonProperty
    public void setMenuSort(final Long menuSort) {
        this.menuSort = menuSort;
    }

    @JsonProperty("menuIcon")
    public void setMenuIcon(final String menuIcon) {
        this.menuIcon = menuIcon;
    }

    public void setMenuStatus(final Boolean menuStatus) {
        this.menuStatus = menuStatus;
    }

    public void setMenuAppCode(final String menuAppCode) {
        this.menuAppCode = menuAppCode;
    }

    @JsonIgnore
    public void setPermissions(final List<Permission> permissions) {
        this.permissions = permissions;
    }

    @JsonProperty("permissions")
    public void setPermissionDTOs(final List<PermissionDTO> permissionDTOs) {
        this.permissionDTOs = permissionDTOs;
    }

    public String getMenuCode() {
        return menuCode;
    }

    public String getMenuAlias() {
        return menuAlias;
    }

    public String getMenuLabel() {
        return menuLabel;
    }

    public String getMenuType() {
        return menuType;
    }

    public Menu getParent() {
        return parent;
    }

    public String getMenuParentCode() {
        return menuParentCode;
    }

    public String getMenuPath() {
        return menuPath;
    }

    public Long getMenuSort() {
        return menuSort;
    }

    public String getMenuIcon() {
        return menuIcon;
    }

    public Boolean getMenuStatus() {
        return menuStatus;
    }

    public String getMenuAppCode() {
        return menuAppCode;
    }

    public List<Permission> getPermissions() {
        return permissions;
    }

    public List<PermissionDTO> getPermissionDTOs() {
        return permissionDTOs;
    }
}
