/*
 * Reads and saves role accounts by role code, and turns one role's permissions into a flat, sorted
 * menu list. getMenuPermissionByRole loads the role and forces its permission list to load inside
 * one transaction. It groups permissions by menu into MenuWrapper entries, each holding one
 * DetailWrapper per permission, and adds one bare entry per distinct parent menu. Parents and
 * groups are merged into one list ordered by menu sort value, and nesting is expressed only
 * through each group's menuParent code.
 */
package id.co.galrirex.fms.uaa.core.service.jpa.impl;

import id.co.galrirex.fms.uaa.core.repository.jpa.RoleAccountRepository;
import id.co.galrirex.fms.uaa.core.service.jpa.RoleAccountService;
import id.co.galrirex.fms.uaa.model.auth.DetailWrapper;
import id.co.galrirex.fms.uaa.model.auth.MenuWrapper;
import id.co.galrirex.fms.uaa.model.db.permission.Menu;
import id.co.galrirex.fms.uaa.model.db.permission.Permission;
import id.co.galrirex.fms.uaa.model.db.user.RoleAccount;
import id.co.galrirex.foundation.base.crud.services.BaseCRUDServiceImpl;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.hibernate.Hibernate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class RoleAccountServiceImpl extends BaseCRUDServiceImpl<RoleAccount, String> implements RoleAccountService {

	private RoleAccountRepository roleAccountRepository;

	public RoleAccountServiceImpl(RoleAccountRepository roleAccountRepository) {
		super(RoleAccount.class);
		this.roleAccountRepository = roleAccountRepository;
	}

	@Override
	public RoleAccount selectByRole(String role) {
		return roleAccountRepository.findByCode(role);
	}

    @Override
    public List<RoleAccount> selectByRoles(List<String> roles) {
        return roleAccountRepository.findByCodeIn(roles);
    }

    /**
     * Insert and update both call save, so Spring Data decides from the entity's id state whether
     * a row is added or merged.
     */
    @Override
	public RoleAccount doInsert(RoleAccount obj) {
		return roleAccountRepository.save(obj);
	}

	@Override
	public RoleAccount doUpdate(RoleAccount obj) {
		return roleAccountRepository.save(obj);
	}

	@Override
	@Transactional
	public List<MenuWrapper> getMenuPermissionByRole(String roleCode) throws Exception {
		DetailWrapper detailWrapper;
		MenuWrapper newMenuGroup;
		// Keyed by menu code: one wrapper per menu, collecting every permission that points at it.
		HashMap<String, MenuWrapper> groupedMenus = new HashMap<>();
		// Keyed by parent menu code, so a parent shared by several menus is emitted once, with an
		// empty details list and no menuParent.
		HashMap<String, MenuWrapper> parentMenus = new HashMap<>();

		RoleAccount role = roleAccountRepository.findByCode(roleCode);
		// A missing role code is reported as a checked exception rather than an empty list.
		if (role == null) throw new Exception("Role not found!");

		// Forces the permissions collection to load while the transaction's session is still open.
		Hibernate.initialize(role.getPermissions());
		List<Permission> permissions = role.getPermissions();
		for (Permission p : permissions) {
			Menu m = p.getMenu();

			if (m.getParent() != null && !parentMenus.containsKey(m.getParent().getMenuCode())) { //cari parent
				MenuWrapper parent = new MenuWrapper();
				parent.setMenuName(m.getParent().getMenuLabel());
				parent.setMenuCode(m.getParent().getMenuCode());
				parent.setMenuPath(m.getParent().getMenuPath());
				parent.setMenuSort(m.getParent().getMenuSort());
				parent.setMenuIcon(m.getParent().getMenuIcon());
				parent.setDetails(new ArrayList<>());
				parentMenus.put(m.getParent().getMenuCode(), parent);
			}

			// Example: permissions view and edit on menu M1 make one M1 group; view creates it
			// here and edit is appended in the else branch, giving two details.
			if (!groupedMenus.containsKey(m.getMenuCode())) { //create menu group
				newMenuGroup = new MenuWrapper();
				detailWrapper = new DetailWrapper();
				newMenuGroup.setMenuParent(m.getParent() == null ? null : m.getParent().getMenuCode());
				newMenuGroup.setMenuCode(m.getMenuCode());
				newMenuGroup.setMenuName(m.getMenuLabel());
				newMenuGroup.setMenuPath(m.getMenuPath());
				newMenuGroup.setMenuSort(m.getMenuSort());
				newMenuGroup.setMenuIcon(m.getMenuIcon());
				newMenuGroup.setDetails(new ArrayList<>());
				detailWrapper.setFunctionCode(p.getAction());
				detailWrapper.setFunctionName(p.getLabel());
				detailWrapper.setFunctionMethod(m.getMenuType());
				detailWrapper.setFunctionPath(p.getEndpointKey());
				newMenuGroup.getDetails().add(detailWrapper);
				groupedMenus.putIfAbsent(m.getMenuCode(), newMenuGroup);
			} else { //add detail to menu group
				detailWrapper = new DetailWrapper();
				detailWrapper.setFunctionCode(p.getAction());
				detailWrapper.setFunctionName(p.getLabel());
				detailWrapper.setFunctionMethod(m.getMenuType());
				detailWrapper.setFunctionPath(p.getEndpointKey());
				groupedMenus.get(m.getMenuCode()).getDetails().add(detailWrapper);
			}
		}

		List<MenuWrapper> menuWrappers = new ArrayList<>(parentMenus.values());
		menuWrappers.addAll(groupedMenus.values());
		// The sort is stable, so entries with equal menuSort keep the unspecified HashMap order; a
		// null menuSort makes the comparison throw.
		menuWrappers.sort(Comparator.comparing(MenuWrapper::getMenuSort));
		return menuWrappers;
	}
}
