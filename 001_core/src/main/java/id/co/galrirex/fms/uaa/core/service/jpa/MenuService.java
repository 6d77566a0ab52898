package id.co.galrirex.fms.uaa.core.service.jpa;

import id.co.galrirex.fms.uaa.model.db.permission.Menu;
import id.co.galrirex.foundation.base.crud.services.BaseCRUDService;

/**
 * Menu Service 
 */
public interface MenuService extends BaseCRUDService<Menu, String>{

}
