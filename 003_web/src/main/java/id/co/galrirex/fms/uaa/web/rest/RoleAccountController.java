/*
 * Serves CRUD endpoints for roles under /role through the base controller, and adds an endpoint
 * that grants roles to a user. Create and update replace the permissions sent in the body with the
 * stored permissions that have the same ids, and they refuse any permission that is deleted. The
 * detail endpoint wraps the loaded role in a RoleAccountDTO. Role assignment finds the caller's
 * session from the token in the configured header and requires the caller to hold the admin or
 * super role. It then merges the new roles into the target user, saves the user and rewrites every
 * stored session of that user with the new role codes. Failures come back as 400 responses through
 * the local handler.
 */
package id.co.galrirex.fms.uaa.web.rest;

import id.co.galrirex.fms.uaa.core.repository.jpa.PermissionRepository;
import id.co.galrirex.fms.uaa.core.service.jpa.RoleAccountService;
import id.co.galrirex.fms.uaa.core.service.jpa.UserAccountService;
import id.co.galrirex.fms.uaa.core.service.redis.AccountSessionService;
import id.co.galrirex.fms.uaa.core.utils.JwtTokenUtils;
import id.co.galrirex.fms.uaa.model.db.permission.Permission;
import id.co.galrirex.fms.uaa.model.db.user.RoleAccount;
import id.co.galrirex.fms.uaa.model.db.user.RoleAccountDTO;
import id.co.galrirex.fms.uaa.model.db.user.UserAccount;
import id.co.galrirex.fms.uaa.model.redis.AccountSession;
import id.co.galrirex.fms.uaa.web.wrapper.role.AssignRoleWrapper;
import id.co.galrirex.foundation.base.crud.controller.BaseCRUDController;
import id.co.galrirex.foundation.base.crud.services.BaseCRUDService;
import id.co.galrirex.foundation.base.wrapper.model.Request;
import id.co.galrirex.foundation.base.wrapper.model.Response;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/role")
public class RoleAccountController extends BaseCRUDController<RoleAccount, String> {

    private RoleAccountService roleAccountService;
    private PermissionRepository permissionRepo;
    private UserAccountService userAccountService;
    private AccountSessionService accountSessionService;

    /**
     * Names the request header that holds the JWT. It defaults to Authorization.
     */
    @Value("${jwt.header:Authorization}")
    private String authHeader;

    public RoleAccountController(RoleAccountService roleAccountService, PermissionRepository permissionRepo, UserAccountService userAccountService, AccountSessionService accountSessionService){
        this.roleAccountService = roleAccountService;
        this.permissionRepo = permissionRepo;
        this.userAccountService = userAccountService;
        this.accountSessionService = accountSessionService;
    }

    @Override
    public BaseCRUDService getManager() {
        return roleAccountService;
    }

    @Override
    @PostMapping(path = "/retrieve")
    public Response retrieve(@RequestBody Request<RoleAccount> req, HttpServletRequest raw) {
        return super.retrieve(req, raw);
    }

    @Override
    @GetMapping(path = "/retrievedetail/{id}")
    public Response retrieveDetail(@PathVariable(name = "id") String pk, HttpServletRequest r) {
        // The base call fills the result with a RoleAccount, which is then replaced by a
        // RoleAccountDTO built from it, so clients receive the DTO shape rather than the entity.
        Response resp = super.retrieveDetail(pk, r);
        resp.setResult(new RoleAccountDTO((RoleAccount) resp.getResult()));
        return resp;
    }

    @Override
    @PostMapping(path = "/create")
    public Response create(@RequestBody Request<RoleAccount> req, HttpServletRequest r) throws Exception {
        // Only the ids of the posted permissions are used. findAllById returns just the rows that
        // exist, so ids with no stored row are silently dropped. For example, posting ids 3 and 9
        // when only 3 is stored saves the role with permission 3 alone.
        if(req.getParameter().getObject().getPermissions() != null && !req.getParameter().getObject().getPermissions().isEmpty()){
            List<Long> ids = req.getParameter().getObject().getPermissions().stream().map(Permission::getId).collect(Collectors.toList());
            List<Permission> permissions = permissionRepo.findAllById(ids);
            for(Permission p : permissions) {
                // A single deleted permission aborts the whole request before anything is saved.
                if(p.isDeleted()) throw new Exception("Chosen permission already disabled or deleted by system.");
            }
            req.getParameter().getObject().setPermissions(permissions);
        }
        return super.create(req, r);
    }

    @Override
    @PostMapping(path = "/update")
    public Response update(@RequestBody Request<RoleAccount> req, HttpServletRequest r) throws Exception {
        // Update repeats the permission resolution used by create, so the role is saved with the
        // stored permission entities.
        if(req.getParameter().getObject().getPermissions() != null && !req.getParameter().getObject().getPermissions().isEmpty()){
            List<Long> ids = req.getParameter().getObject().getPermissions().stream().map(Permission::getId).collect(Collectors.toList());
            List<Permission> permissions = permissionRepo.findAllById(ids);
            for(Permission p : permissions) {
                if(p.isDeleted()) throw new Exception("Chosen permission already disabled or deleted by system.");
            }
            req.getParameter().getObject().setPermissions(permissions);
        }
        return super.update(req, r);
    }

    @Override
    @DeleteMapping(value = "/delete/{id}")
    public Response delete(@PathVariable(name = "id") String pk, HttpServletRequest r) {
        return super.delete(pk, r);
    }

    /**
     * Grants roles to a user. It needs a live session for the caller, an admin or super role on
     * the caller, and none of the requested roles already held by the target user.
     */
    @PostMapping(path = "/assign")
    public Response<UserAccount> assignRole(HttpServletRequest request, @RequestBody Request<AssignRoleWrapper> assignRoleWrapperReq) throws Exception {
        AssignRoleWrapper assignRoleWrapper = assignRoleWrapperReq.getParameter().getObject();
        // The raw header value is reduced to the token that sessions are looked up by. If no
        // session matches, the request ends in the re-login exception.
        String token = JwtTokenUtils.convertRawToken(request.getHeader(authHeader));
        AccountSession session = accountSessionService.findByToken(token);
        if (session != null) {
            UserAccount currentUser = (UserAccount) userAccountService.loadUserByUsername(session.getUsername());
            // The caller, not the target user, must hold the admin or super role code.
            if (currentUser.getRoleCodes().contains(RoleAccount.ADMIN_ROLE) || currentUser.getRoleCodes().contains(RoleAccount.SUPER_ROLE)) {
                UserAccount requested = userAccountService.retrieveDetail(assignRoleWrapper.getUserId());
                // If the target already holds any one of the requested roles, the whole request is
                // rejected, so no role is ever partly assigned.
                for (RoleAccount role : assignRoleWrapper.getRoles()) {
                    if (requested.getRoleCodes().contains(role.getCode()))
                        throw new Exception("Current user account already had assigned role.");
                }
                // Roles are looked up by code, so only the code of each posted role matters. The
                // stored roles are then merged with the user's existing ones; for example, a user
                // holding the user role who is assigned the admin role ends up with both.
                List<String> roleNames = assignRoleWrapper.getRoles().stream().map(RoleAccount::getCode).collect(Collectors.toList());
                Set<RoleAccount> roleAccounts = new HashSet<>(roleAccountService.selectByRoles(roleNames));
                roleAccounts.addAll(requested.getRoles());
                requested.setRoles(roleAccounts);
                UserAccount updated = userAccountService.doUpdate(requested);

                // Refresh the cached sessions of the user whose roles changed so they carry the current role codes
                for (AccountSession userSession : accountSessionService.findByUsername(updated.getUsername())) {
                    // Both the nested account's role codes and the session's own role list are
                    // set, so both copies hold the same codes once update writes the session back.
                    userSession.getUserAccount().setRoleCodes(updated.getRoleCodes());
                    userSession.setRoles(updated.getRoleCodes());
                    accountSessionService.update(userSession);
                }

                // The response carries the saved user returned by doUpdate.
                return Response.<UserAccount>create().withStatus("200", "Assign role Success.").withData(updated);
            } else throw new Exception("Only administrator eligible to assign role into users.");
        } else throw new Exception("Session already expired, please re-login.");
    }

    /**
     * Turns any exception from this controller, including the assignment checks above, into HTTP
     * 400 with the exception's message.
     */
    @ResponseStatus(value = HttpStatus.BAD_REQUEST)
    @ExceptionHandler(value = Exception.class)
    public Response<String> errorHandler(Exception e){
        return Response.<String>create().withStatus("400", e.getMessage());
    }
}
