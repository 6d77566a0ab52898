package id.co.galrirex.fms.uaa.core.service.jpa;

import id.co.galrirex.fms.uaa.model.db.permission.Permission;
import id.co.galrirex.foundation.base.crud.services.BaseCRUDService;

/**
 * Permission Service 
 */
public interface PermissionService extends BaseCRUDService<Permission, Long>{

}
