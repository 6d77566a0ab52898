/*
 * Serves links between user accounts and crews, adding crew details and owner checks to the base
 * controller's CRUD flow. Each link stores a crew id. Crew details are fetched in batch from the
 * crew service and matched back onto the links by id, both on custom lookups and after the
 * inherited list and detail retrievals. Create and update resolve the account from the request's
 * userId before persisting. Exceptions become HTTP 400 responses through the local handler.
 */
package id.co.galrirex.fms.uaa.web.rest.crew;

import id.co.galrirex.fms.uaa.core.service.jpa.UserAccountService;
import id.co.galrirex.fms.uaa.core.service.jpa.UserCrewService;
import id.co.galrirex.fms.uaa.model.db.crew.UserCrew;
import id.co.galrirex.fms.uaa.model.db.user.UserAccount;
import id.co.galrirex.fms.uaa.model.redis.EmployeeCrewData;
import id.co.galrirex.foundation.base.crud.controller.BaseCRUDController;
import id.co.galrirex.foundation.base.crud.services.BaseCRUDService;
import id.co.galrirex.foundation.base.wrapper.model.Request;
import id.co.galrirex.foundation.base.wrapper.model.Response;
import id.co.galrirex.foundation.base.wrapper.model.ResponseList;

import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("user-crew")
public class UserCrewController extends BaseCRUDController<UserCrew, Long> {

    private final UserCrewService userCrewService;
    private final UserAccountService userAccountService;

    /**
     * Bound from the jwt.header property, falling back to "Authorization" when the property is
     * absent.
     */
    @Value("${jwt.header:Authorization}")
    protected String authHeader;

    public UserCrewController(UserCrewService userCrewService, UserAccountService userAccountService) {
        this.userCrewService = userCrewService;
        this.userAccountService = userAccountService;
    }

    /**
     * The inherited CRUD endpoints operate through this service.
     */
    @Override
    public BaseCRUDService getManager() {
        return userCrewService;
    }

    @GetMapping("/users/{userId}/crews")
    public Response<UserCrew> getCrewByUserId(@PathVariable("userId") Long userId,
                                              HttpServletRequest raw) throws Exception {
        List<UserCrew> userCrews = userCrewService.selectByUserId(userId);
        // One batched call for all crew ids. Each link then takes the first detail whose id equals
        // its crew id, or null if none matches. Links for crews 7 and 9, with details only for 7,
        // end up with a detail for 7 and null for 9.
        List<EmployeeCrewData> crewDetails = userCrewService.getCrewDataByIds(userCrews.stream()
                .map(UserCrew::getCrewId).collect(Collectors.toList()));
        userCrews.forEach(e->e.setCrewDetail(crewDetails.stream().filter(dtl -> dtl.getId().equals(e.getCrewId()))
                .findFirst().orElse(null)));
        return Response.<UserCrew>create().withData(userCrews).withStatus("200", "Retrieve Success.");
    }

    @GetMapping("/crews/{crewId}/users")
    public Response<UserAccount> getUserAccountByCrewId(@PathVariable("crewId") String crewId,
                                                        HttpServletRequest raw) {
        List<UserAccount> userAccounts = userCrewService.selectUsersByCrewId(crewId);
        // Clears the permissions on every role of each returned account, so the response carries
        // roles without their permission lists. This changes the loaded entities themselves.
        userAccounts = userAccounts.stream().peek(e->e.getRoles().forEach(f->f.setPermissions(null)))
                .collect(Collectors.toList());
        return Response.<UserAccount>create().withData(userAccounts).withStatus("200", "Retrieve Success.");
    }

    @Override
    public Response create(@RequestBody Request<UserCrew> request, HttpServletRequest raw) throws Exception {

        // The user id is required because the owning account is loaded from it. A missing id or an
        // unknown account raises an exception that the local handler reports as a 400.
        if (request.getParameter().getObject().getUserId() == null) {
            throw new Exception("You need to specify userId when creating user crew.");
        }
        UserAccount user = userAccountService.retrieveDetail(request.getParameter().getObject().getUserId());
        if (user != null) {
            request.getParameter().getObject().setUser(user);
        } else {
            throw new Exception("User not found for id:" + request.getParameter().getObject().getUserId());
        }
        return super.create(request, raw);
    }

    @Override
    public Response update(@RequestBody Request<UserCrew> request, HttpServletRequest raw) throws Exception {

        // The account is reloaded only when a userId is given and no account is attached or the
        // attached account's id differs. With userId 5 and an attached account 5 nothing is
        // fetched; with userId 7 the account is replaced. Without a userId the request's account
        // is passed on unchanged.
        UserAccount user = request.getParameter().getObject().getUser();
        if (request.getParameter().getObject().getUserId() != null) {
            if (user == null || !request.getParameter().getObject().getUserId().equals(user.getId())) {
                user = userAccountService.retrieveDetail(request.getParameter().getObject().getUserId());
                if (user != null) {
                    request.getParameter().getObject().setUser(user);
                } else {
                    throw new Exception("User not found for id:" + request.getParameter().getObject().getUserId());
                }
            }
        }
        return super.update(request, raw);
    }

    /**
     * No request mapping is declared, so this is not reachable over HTTP from this class.
     */
    @Deprecated
    public Response doPopulateData() throws Exception {
        userCrewService.populateCrewData();
        return Response.create().withStatus("200", "Success populate.");
    }

    @Deprecated
    public Response doGetAllCrewFromRedis() throws Exception {
        return Response.create().withStatus("200", "Success populate.")
                .withData(userCrewService.getAllCrewData());
    }

    @Override
    protected ResponseList<UserCrew> interceptPostRetrieveRequest(ResponseList<UserCrew> response, String token) throws Exception {
        // An empty page skips the batch lookup. Otherwise details are matched per link exactly as
        // in the lookup by user.
        if (!response.getResult().isEmpty()) {
            List<EmployeeCrewData> crewDetails = userCrewService.getCrewDataByIds(response.getResult().stream()
                    .map(UserCrew::getCrewId).collect(Collectors.toList()));
            response.getResult().forEach(e->{
                        e.setCrewDetail(crewDetails.stream().filter(dtl -> dtl.getId().equals(e.getCrewId()))
                                .findFirst().orElse(null));
                    }
            );
        }
        return super.interceptPostRetrieveRequest(response, token);
    }

    @Override
    protected Response interceptPostRetrieveDetail(Response<UserCrew> response) throws Exception {
        // A single crew is looked up directly by its id, so no matching step is needed.
        if (response.getResult() != null) {
            response.getResult().setCrewDetail(
                    userCrewService.getCrewDataById(response.getResult().getCrewId()));
        }
        return super.interceptPostRetrieveDetail(response);
    }

    /**
     * Text before the first "|" becomes the status code and text after it the message. Otherwise
     * the whole message goes out under "400", always with HTTP 400.
     */
    @ExceptionHandler(value = {Exception.class})
    private ResponseEntity<Response<String>> checkError(Exception e) {
        if (e.getMessage() != null && e.getMessage().contains("|")) {
            String errorcode = e.getMessage().split("\\|")[0];
            String errormsg = e.getMessage().split("\\|")[1];
            return new ResponseEntity<>(
                    Response.<String>create().withStatus(errorcode, errormsg),
                    HttpStatus.BAD_REQUEST);
        }
        return new ResponseEntity<>(
                Response.<String>create().withStatus("400", e.getMessage()),
                HttpStatus.BAD_REQUEST);
    }
}
