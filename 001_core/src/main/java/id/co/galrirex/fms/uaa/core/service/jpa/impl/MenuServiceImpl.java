/*
 * Spring service for CRUD on Menu entities keyed by String ids; all of its behaviour comes from
 * the shared base CRUD service, which receives the entity class from the constructor.
 */
package id.co.galrirex.fms.uaa.core.service.jpa.impl;

import id.co.galrirex.fms.uaa.core.repository.jpa.MenuRepository;
import id.co.galrirex.fms.uaa.core.service.jpa.MenuService;
import id.co.galrirex.fms.uaa.model.db.permission.Menu;
import id.co.galrirex.foundation.base.crud.services.BaseCRUDServiceImpl;

import org.springframework.stereotype.Service;

@Service
public class MenuServiceImpl extends BaseCRUDServiceImpl<Menu, String> implements MenuService {

	private MenuRepository menuRepository;

	public MenuServiceImpl(MenuRepository menuRepository) {
		super(Menu.class);
		this.menuRepository = menuRepository;
	}
}
