/*
 * Gives CRUD access to role accounts keyed by a string code. It offers lookups by one code or a
 * list of codes, and a native SQL query that joins role permissions to their permissions and menus
 * to list the menu actions granted to a set of roles.
 */
package id.co.galrirex.fms.uaa.core.repository.jpa;

import id.co.galrirex.fms.uaa.model.db.user.RoleAccount;
import id.co.galrirex.fms.uaa.model.reflection.MenuPermissionReflection;

import java.util.List;
import java.util.Set;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * Role Account Repository
 */
@Repository
public interface RoleAccountRepository extends CrudRepository<RoleAccount, String>{
	
	/**
	 * Derived query on the code column: returns the matching role, or null when none matches.
	 */
	public RoleAccount findByCode(String code);
	
	public List<RoleAccount> findByCodeIn(List<String> codes);
	
	/**
	 * The left join keeps menus with no parent, so groupCode and groupLabel come back null for
	 * them. Distinct drops duplicate rows when several roles grant the same permission. The column
	 * aliases are what map each value onto the result type's properties.
	 */
	@Query(value="select distinct \n" + 
			"mp.menu_code as groupCode,\n" + 
			"mp.menu_label as groupLabel,\n" +
			"m.menu_code as menuCode,\n" + 
			"m.menu_label as menuLabel,\n" + 
			"m.menu_type as menuMethods,\n" + 
			"m.menu_path as menuPath,\n" + 
			"p.\"action\" as functionCode,\n" + 
			"p.\"label\" as functionName \n" + 
			"\n" + 
			"FROM role_permission rp \n" + 
			"inner join \"permission\" p on p.permission_id = rp.permission_id \n" + 
			"inner join menu m on m.menu_code = p.menu_code \n" + 
			"left join menu mp on mp.menu_code = m.menu_parent \n" + 
			"where rp.role_code in (:roles)", nativeQuery=true)
	public List<MenuPermissionReflection> selectDistinctMenuPermission(@Param(value="roles")Set<String> roles);
}
