/*
 * Service contract for role accounts on top of the base CRUD service: lookups by one role code or
 * several, and the menu permissions of one role.
 */
package id.co.galrirex.fms.uaa.core.service.jpa;

import id.co.galrirex.fms.uaa.model.auth.MenuWrapper;
import id.co.galrirex.fms.uaa.model.db.user.RoleAccount;
import id.co.galrirex.foundation.base.crud.services.BaseCRUDService;

import java.util.List;

/**
 * Role Account Service 
 */
public interface RoleAccountService extends BaseCRUDService<RoleAccount, String>{

	public RoleAccount selectByRole(String roleCode);
	
	public List<RoleAccount> selectByRoles(List<String> roleCodes);
    
    /**
     * Returns the menu wrappers for one role and may throw any checked exception.
     */
    List<MenuWrapper> getMenuPermissionByRole(String roleCode) throws Exception;
}
