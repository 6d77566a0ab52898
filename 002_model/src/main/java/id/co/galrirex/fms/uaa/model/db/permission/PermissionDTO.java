/*
 * Flat copy of a permission that Menu exposes under the permissions JSON key. It holds the id,
 * menu code, action, label and sort, but no object links.
 */
package id.co.galrirex.fms.uaa.model.db.permission;

public class PermissionDTO {

    private Long permissionId;
    private String menuCode;
    private String action;
    private String label;
    private Long sort;

    /**
     * Takes the menu code from the permission's menu association, not from its transient menuCode
     * field. A Permission built from a DTO has no menu, so converting it back gives a null code.
     */
    public PermissionDTO(Permission permission) {
        this.permissionId = permission.getPermissionId();
        this.menuCode = permission.getMenu()!=null?permission.getMenu().getMenuCode():null;
        this.action = permission.getAction();
        this.label = permission.getLabel();
        this.sort = permission.getSort();
    }

    /**
     * The no-argument constructor, together with the setters, lets Jackson build instances from
     * input JSON.
     */
    public PermissionDTO() {
    }

    public Long getPermissionId() {
        return permissionId;
    }

    public String getMenuCode() {
        return menuCode;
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

    public void setPermissionId(final Long permissionId) {
        this.permissionId = permissionId;
    }

    public void setMenuCode(final String menuCode) {
        this.menuCode = menuCode;
    }

    public void setAction(final String action) {
        this.action = action;
    }

    public void setLabel(final String label) {
        this.label = label;
    }

    public void setSort(final Long sort) {
        this.sort = sort;
    }
}
