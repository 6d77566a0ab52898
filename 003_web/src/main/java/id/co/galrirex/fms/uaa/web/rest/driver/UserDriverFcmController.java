/*
 * Exposes one endpoint that collects the FCM tokens of all users linked to a driver. It finds the
 * driver's user links, gathers their user ids, fetches the UserFcm rows for those ids in a single
 * call, and keeps the tokens of active rows. checkError turns exceptions from this controller into
 * HTTP 400 responses, using the same "code|message" splitting as the driver controller.
 */
package id.co.galrirex.fms.uaa.web.rest.driver;

import id.co.galrirex.fms.uaa.core.service.jpa.UserDriverService;
import id.co.galrirex.fms.uaa.core.service.jpa.UserFcmService;
import id.co.galrirex.fms.uaa.model.db.driver.UserDriver;
import id.co.galrirex.fms.uaa.model.db.user.UserFcm;
import id.co.galrirex.foundation.base.wrapper.model.Response;

import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/user-driver-fcm")
public class UserDriverFcmController {

    private UserFcmService userFcmService;
    private UserDriverService userDriverService;

    public UserDriverFcmController(UserFcmService userFcmService, UserDriverService userDriverService) {
        this.userFcmService = userFcmService;
        this.userDriverService = userDriverService;
    }

    /**
     * Gathers the active FCM tokens of every user linked to the driver. Each active UserFcm row adds
     * one token, so a user with several rows adds several tokens.
     */
    @GetMapping("/drivers/{driverId}/token-fcm")
    public Response<List<String>> getFCMListFromDriverId(@PathVariable("driverId") String driverId,
                                                         HttpServletRequest raw){
        List<UserDriver> userDriver = userDriverService.selectByDriverId(driverId);

        // Fetches the FCM rows for all linked users in one call rather than one call per user.
        List<UserFcm> userFcms = userFcmService.
                findUserFcmByUserIds(userDriver.stream().map(UserDriver::getUserId).collect(Collectors.toList()));
        // Inactive rows are dropped; duplicate tokens are not removed, and the order follows what
        // the service returns.
        List<String> listOfFcm = userFcms.stream().filter(UserFcm::isActive).map(m -> m.getToken()).collect(Collectors.toList());
        return Response.<List<String>>create().withStatus("200", "Retrieve success.")
                .withData(listOfFcm);
    }

    /**
     * "E01|Bad input" becomes code "E01" with message "Bad input"; a message without "|" gets code
     * "400". The HTTP status is always 400.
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
