/*
 * Spring service for CRUD on Permission entities keyed by Long ids; it adds no methods of its own
 * and leaves every operation to the shared base CRUD service, which is given the entity class at
 * construction.
 */
package id.co.galrirex.fms.uaa.core.service.jpa.impl;

import id.co.galrirex.fms.uaa.core.repository.jpa.PermissionRepository;
import id.co.galrirex.fms.uaa.core.service.jpa.PermissionService;
import id.co.galrirex.fms.uaa.model.db.permission.Permission;
import id.co.galrirex.foundation.base.crud.services.BaseCRUDServiceImpl;

import org.springframework.stereotype.Service;

@Service
public class PermissionServiceImpl extends BaseCRUDServiceImpl<Permission, Long> implements PermissionService {

	private PermissionRepository permissionRepository;

	public PermissionServiceImpl(PermissionRepository permissionRepository) {
		super(Permission.class);
		this.permissionRepository = permissionRepository;
	}
}
