/*
 * Serves REST endpoints under /user-driver for links between user accounts and drivers, inheriting
 * the standard CRUD operations and backing them with UserDriverService through getManager. After a
 * list or detail read, each result gets its driver details attached from the same service. Create
 * and update turn the userId in the request into a loaded UserAccount before handing off to the
 * base controller. Exceptions thrown by these handlers are answered by checkError as HTTP 400.
 */
package id.co.galrirex.fms.uaa.web.rest.driver;

import id.co.galrirex.fms.uaa.core.service.jpa.UserAccountService;
import id.co.galrirex.fms.uaa.core.service.jpa.UserDriverService;
import id.co.galrirex.fms.uaa.model.db.driver.UserDriver;
import id.co.galrirex.fms.uaa.model.db.user.UserAccount;
import id.co.galrirex.fms.uaa.model.redis.DriverData;
import id.co.galrirex.foundation.base.crud.controller.BaseCRUDController;
import id.co.galrirex.foundation.base.crud.services.BaseCRUDService;
import id.co.galrirex.foundation.base.wrapper.model.Request;
import id.co.galrirex.foundation.base.wrapper.model.Response;
import id.co.galrirex.foundation.base.wrapper.model.ResponseList;

import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/user-driver")
public class UserDriverController extends BaseCRUDController<UserDriver, Long> {

    private final UserDriverService userDriverService;
    private final UserAccountService userAccountService;

    public UserDriverController(UserDriverService userDriverService, UserAccountService userAccountService) {
        this.userDriverService = userDriverService;
        this.userAccountService = userAccountService;
    }

    /**
     * Supplies the service that the inherited CRUD operations are given; here it is the
     * driver-link service.
     */
    @Override
    public BaseCRUDService getManager() {
        return this.userDriverService;
    }

    @GetMapping("/drivers/{driverId}/users")
    public Response<List<Long>> getUserByDriverId(@PathVariable("driverId") String driverId){
        List<UserDriver> list= userDriverService.selectByDriverId(driverId);
        // Returns only the user ids, in the order selectByDriverId gives them; repeated ids are
        // kept, and a driver with no links yields an empty list.
        return Response.<List<Long>>create().withData(list.stream().map(l->l.getUserId()).collect(Collectors.toList()))
                .withStatus("200", "Success Retrieve.");
    }

    @Override
    protected ResponseList<UserDriver> interceptPostRetrieveRequest(ResponseList<UserDriver> response)
            throws Exception {
        // An empty page skips the driver lookup entirely.
        if(!response.getResult().isEmpty()) {
            // Fetches details for all driver ids on the page in one batch call rather than one
            // call per row.
            List<DriverData> driverDetails = userDriverService.selectDriverByIds(response.getResult()
                    .stream().map(UserDriver::getDriverId).collect(Collectors.toList()));
            response.getResult().forEach(e -> {
                // Matches a detail to a row when its uuid equals the row's driverId; a row with no
                // match gets null, and if several details match, the first is used.
                e.setDriverDetail(driverDetails.stream().filter(dtl -> dtl.getUuid().equals(e.getDriverId()))
                        .findFirst().orElse(null));
            });
        }
        return super.interceptPostRetrieveRequest(response);
    }

    @Override
    protected Response interceptPostRetrieveDetail(Response<UserDriver> response) throws Exception {
        // A null result, such as when no record was found, skips the driver lookup.
        if(response.getResult() != null) {
            response.getResult().setDriverDetail(userDriverService.selectDriverById(response.getResult().getDriverId()));
        }
        return super.interceptPostRetrieveDetail(response);
    }

    @Override
    public Response create(@RequestBody Request<UserDriver> request, HttpServletRequest raw) throws Exception {
        // This message contains no "|", so checkError answers it with code "400" and the whole
        // text.
        if(request.getParameter().getObject().getUserId() == null)
            throw new Exception("You need to specify userId when creating user driver.");
        UserAccount user = userAccountService.retrieveDetail(request.getParameter().getObject().getUserId());
        if(user == null)
            throw new Exception("User not found for id:"+request.getParameter().getObject().getUserId());
        // Attaches the loaded account so that the entity passed to the base create holds the full
        // user, not just its id.
        request.getParameter().getObject().setUser(user);
        return super.create(request, raw);
    }

    @Override
    public Response update(@RequestBody Request<UserDriver> request, HttpServletRequest raw) throws Exception {
        UserAccount user = request.getParameter().getObject().getUser();
        // Looks up the account only when userId is given and differs from the attached user:
        // userId 7 with attached user 5, or with no user, loads account 7; userId 5 with user 5
        // skips the lookup; a null userId leaves the sent user as it is.
        if(request.getParameter().getObject().getUserId() != null && (user == null || !request.getParameter().getObject().getUserId().equals(user.getId()))){
            user = userAccountService.retrieveDetail(request.getParameter().getObject().getUserId());
            if(user == null)
                throw new Exception("User not found for id:"+request.getParameter().getObject().getUserId());
            request.getParameter().getObject().setUser(user);
        }
        return super.update(request, raw);
    }
    /**
     * Splits the message on "|" into status code and text: "E01|Bad input" gives code "E01" and
     * "Bad input", and "A|B|C" keeps only A and B. A message without "|" gets code "400". The HTTP
     * status is 400 in both cases.
     */
    @ExceptionHandler(Exception.class)
    private ResponseEntity<Response<String>> checkError(Exception e) {
        if (e.getMessage() != null && e.getMessage().contains("|")) {
            String errorcode = e.getMessage().split("\\|")[0];
            String errormsg = e.getMessage().split("\\|")[1];
            return new ResponseEntity<Response<String>>(Response.<String>create().withStatus(errorcode, errormsg),
                    HttpStatus.BAD_REQUEST);
        } else {
            return new ResponseEntity<Response<String>>(Response.<String>create().withStatus("400", e.getMessage()),
                    HttpStatus.BAD_REQUEST);
        }
    }

}
