/*
 * Serves CRUD endpoints for permissions under /permission through the base controller, using
 * PermissionService as the manager and Long ids. Create and update both require a menu code that
 * resolves to a stored menu that is not deleted. That Menu is attached to the permission before
 * the call is delegated to the base controller. A missing code, an unknown menu or a deleted menu
 * raises an exception, and the local handler turns it into a 400 response carrying the message.
 */
package id.co.galrirex.fms.uaa.web.rest;

import id.co.galrirex.fms.uaa.core.service.jpa.MenuService;
import id.co.galrirex.fms.uaa.core.service.jpa.PermissionService;
import id.co.galrirex.fms.uaa.model.db.permission.Menu;
import id.co.galrirex.fms.uaa.model.db.permission.Permission;
import id.co.galrirex.foundation.base.crud.controller.BaseCRUDController;
import id.co.galrirex.foundation.base.crud.services.BaseCRUDService;
import id.co.galrirex.foundation.base.wrapper.model.Request;
import id.co.galrirex.foundation.base.wrapper.model.Response;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/permission")
public class PermissionController extends BaseCRUDController<Permission, Long> {

    @Autowired
    private PermissionService permissionService;

    @Autowired
    private MenuService menuService;

    /**
     * Hands PermissionService to the base class, which runs retrieve, detail, create, update and
     * delete against it.
     */
    @Override
    public BaseCRUDService getManager() {
        return permissionService;
    }

    @Override
    @PostMapping(path = "/retrieve")
    public Response retrieve(@RequestBody Request<Permission> req, HttpServletRequest raw) {
        return super.retrieve(req, raw);
    }

    @Override
    @GetMapping(path = "/retrievedetail/{id}")
    public Response retrieveDetail(@PathVariable(name = "id") Long pk, HttpServletRequest r) {
        return super.retrieveDetail(pk, r);
    }

    @Override
    @PostMapping(path = "/create")
    public Response create(@RequestBody Request<Permission> req, HttpServletRequest r) throws Exception {
        // Validation happens before anything is saved. A null or empty menu code goes straight to
        // the mandatory-field exception. A code whose menu is missing or flagged as deleted fails
        // on the lookup check that follows.
        if(req.getParameter().getObject().getMenuCode() != null && !req.getParameter().getObject().getMenuCode().isEmpty()){
            Menu menu = menuService.retrieveDetail(req.getParameter().getObject().getMenuCode());
            if(menu == null || menu.isDeleted()) throw new Exception("Chosen menu already disabled or deleted by system.");
            // The looked-up entity replaces whatever menu the request body carried, so the saved
            // permission points at the stored menu.
            req.getParameter().getObject().setMenu(menu);
            return super.create(req, r);
        } else throw new Exception("Menu Code is mandatory.");
    }

    @Override
    @PatchMapping(path = "/update")
    public Response update(@RequestBody Request<Permission> req, HttpServletRequest r) throws Exception {
        // Update runs the same menu validation as create. An update that omits the menu code is
        // therefore rejected, even if the permission already has a menu.
        if(req.getParameter().getObject().getMenuCode() != null && !req.getParameter().getObject().getMenuCode().isEmpty()){
            Menu menu = menuService.retrieveDetail(req.getParameter().getObject().getMenuCode());
            if(menu == null || menu.isDeleted()) throw new Exception("Chosen menu already disabled or deleted by system.");
            req.getParameter().getObject().setMenu(menu);
            return super.update(req, r);
        } else throw new Exception("Menu Code is mandatory.");
    }

    @Override
    @DeleteMapping(path = "/delete/{id}")
    public Response delete(@PathVariable(name = "id") Long id, HttpServletRequest r) {
        return super.delete(id, r);
    }

    /**
     * Any exception from this controller's handlers becomes HTTP 400, with a wrapper whose status
     * is "400" and whose message is the exception text.
     */
    @ResponseStatus(value = HttpStatus.BAD_REQUEST)
    @ExceptionHandler(value = Exception.class)
    public Response<String> errorHandler(Exception e){
        return Response.<String>create().withStatus("400", e.getMessage());
    }
}
