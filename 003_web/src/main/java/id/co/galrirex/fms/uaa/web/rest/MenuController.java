/*
 * Serves CRUD endpoints for menus under /menu by delegating to the shared base controller, with
 * MenuService as the manager. Before create and update, it resolves the requested parent menu code
 * into a Menu entity and rejects a parent that is missing or deleted. It also turns the posted
 * permission DTOs into permission entities that are each linked to a menu. After a detail lookup,
 * it converts the menu's permissions back into DTOs. Any exception thrown by these handlers
 * becomes a 400 response carrying the exception message.
 */
package id.co.galrirex.fms.uaa.web.rest;

import id.co.galrirex.fms.uaa.core.service.jpa.MenuService;
import id.co.galrirex.fms.uaa.model.db.permission.Menu;
import id.co.galrirex.foundation.base.crud.controller.BaseCRUDController;
import id.co.galrirex.foundation.base.crud.services.BaseCRUDService;
import id.co.galrirex.foundation.base.wrapper.model.Request;
import id.co.galrirex.foundation.base.wrapper.model.Response;
import id.co.galrirex.foundation.base.wrapper.model.ResponseList;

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
@RequestMapping("/menu")
public class MenuController extends BaseCRUDController<Menu, String> {

    @Autowired
    private MenuService menuService;

    /**
     * The base controller runs every inherited operation against the service returned here, so
     * this choice decides which store all the CRUD calls reach.
     */
    @Override
    public BaseCRUDService getManager() {
        return menuService;
    }

    @Override
    @PostMapping(value = "/retrieve")
    public Response retrieve(@RequestBody Request<Menu> req, HttpServletRequest r) {
        return super.retrieve(req, r);
    }

    @Override
    protected ResponseList<Menu> interceptPostRetrieveRequest(ResponseList<Menu> resp, String token) throws Exception {
        return super.interceptPostRetrieveRequest(resp, token);
    }

    @Override
    @GetMapping(path = "/retrievedetail/{id}")
    public Response retrieveDetail(@PathVariable(name = "id") String pk, HttpServletRequest r) {
        return super.retrieveDetail(pk, r);
    }

    /**
     * Runs after the base class has loaded the detail. A null result means nothing was found, so
     * the conversion is skipped and the response is passed on unchanged.
     */
    @Override
    protected Response interceptPostRetrieveDetail(Response<Menu> resp, String token) throws Exception {
        if(resp.getResult() != null){
            resp.getResult().convertPermissionDtos();
        }
        return super.interceptPostRetrieveDetail(resp, token);
    }

    @Override
    @PostMapping(value = "/create")
    public Response create(@RequestBody Request<Menu> req, HttpServletRequest r) throws Exception {
        // A null or empty parent code leaves the menu with no parent attached. Any other code must
        // name a stored menu that is not deleted.
        if(req.getParameter().getObject().getMenuParentCode() != null && !req.getParameter().getObject().getMenuParentCode().isEmpty()){
            Menu parent = menuService.retrieveDetail(req.getParameter().getObject().getMenuParentCode());
            if(parent == null || parent.isDeleted()){
                // This is a plain Exception, so errorHandler below maps it to a 400 response
                // carrying this message.
                throw new Exception("Chosen parent menu already disabled or deleted by system.");
            }
            req.getParameter().getObject().setParent(parent);
        }
        // Permissions arrive as DTOs. convertPermissions builds the permission list on the menu,
        // and each entry is then linked to the Menu fetched by the code it carries.
        if(req.getParameter().getObject().getPermissionDTOs() != null && !req.getParameter().getObject().getPermissionDTOs().isEmpty()){
            req.getParameter().getObject().convertPermissions();
            req.getParameter().getObject().getPermissions().forEach( p -> {
                p.setMenu(menuService.retrieveDetail(p.getMenuCode()));
            });
        }
        return super.create(req, r);
    }

    @Override
    @PatchMapping(value = "/update")
    public Response update(@RequestBody Request<Menu> req, HttpServletRequest r) throws Exception {
        // Update applies the same parent and permission resolution as create, so the object passed
        // to the base update carries the looked-up Menu entities rather than bare codes.
        if(req.getParameter().getObject().getMenuParentCode() != null && !req.getParameter().getObject().getMenuParentCode().isEmpty()){
            Menu parent = menuService.retrieveDetail(req.getParameter().getObject().getMenuParentCode());
            if(parent == null || parent.isDeleted()){
                throw new Exception("Chosen parent menu already disabled or deleted by system.");
            }
            req.getParameter().getObject().setParent(parent);
        }
        if(req.getParameter().getObject().getPermissionDTOs() != null && !req.getParameter().getObject().getPermissionDTOs().isEmpty()){
            req.getParameter().getObject().convertPermissions();
            req.getParameter().getObject().getPermissions().forEach( p -> {
                p.setMenu(menuService.retrieveDetail(p.getMenuCode()));
            });
        }
        return super.update(req, r);
    }

    @Override
    @DeleteMapping(value = "/delete/{id}")
    public Response delete(@PathVariable(name = "id") String pk, HttpServletRequest r) {
        return super.delete(pk, r);
    }

    /**
     * Catches any exception raised in this controller's handlers and answers with HTTP 400. The
     * wrapper's status is "400" and its message is the exception's message.
     */
    @ResponseStatus(value = HttpStatus.BAD_REQUEST)
    @ExceptionHandler(value = Exception.class)
    public Response<String> errorHandler(Exception e){
        return Response.<String>create().withStatus("400", e.getMessage());
    }
}
