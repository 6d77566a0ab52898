package id.co.galrirex.fms.uaa.model.reflection;

/**
 * One row of the distinct menu-permission query, read through its column aliases.
 */
public interface MenuPermissionReflection {

    /**
     * Getter names must match the query's column aliases. A renamed getter no longer reads its
     * column.
     */
    String getGroupCode();

    String getGroupLabel();

    String getMenuCode();

    String getMenuLabel();

    String getMenuMethods();

    String getMenuPath();

    String getFunctionCode();

    String getFunctionName();
}
