/*
 * Returns the active push tokens of a crew's active members in one request by chaining the crew
 * service and the token service. The crew id selects user-crew links, and the active links supply
 * user ids. Those ids load token rows, and only active rows contribute their token strings.
 */
package id.co.galrirex.fms.uaa.web.rest.crew;

import id.co.galrirex.fms.uaa.core.service.jpa.UserCrewService;
import id.co.galrirex.fms.uaa.core.service.jpa.UserFcmService;
import id.co.galrirex.fms.uaa.model.db.crew.UserCrew;
import id.co.galrirex.fms.uaa.model.db.user.UserFcm;
import id.co.galrirex.foundation.base.wrapper.model.Response;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class UserCrewFcmController {

  UserCrewService userCrewService;
  UserFcmService userFcmService;

  public UserCrewFcmController(UserCrewService userCrewService, UserFcmService userFcmService) {
    this.userCrewService = userCrewService;
    this.userFcmService = userFcmService;
  }

  /**
   * The full path is declared here because the class has no base mapping. Example: active user 3
   * and inactive user 4 give ids [3]; if user 3 holds token A (active) and B (inactive), the data
   * is ["A"].
   */
  @GetMapping("/user-crew-fcm/crews/{crewId}/token-fcm")
  Response<List<String>> getTokenFcmFromCrewId(@PathVariable("crewId") String crewId) {
    List<UserCrew> userCrews = userCrewService.selectUserCrewByCrewId(crewId);
    // requireNonNull turns a null list from either service into a NullPointerException, which the
    // handler below reports with HTTP 400.
    List<UserFcm> userFcms =
        userFcmService.findUserFcmByUserIds(
            Objects.requireNonNull(userCrews).stream()
                .filter(UserCrew::getIsActive)
                .map(UserCrew::getUserId)
                .collect(Collectors.toList()));
    return Response.<List<String>>create()
        .withData(
            Objects.requireNonNull(userFcms).stream()
                .filter(UserFcm::isActive)
                .map(UserFcm::getToken)
                .collect(Collectors.toList()))
        .withStatus("200", "Retrieves success.");
  }

  /**
   * Splits a "code|text" message into status code and text; any other message is sent under "400".
   */
  @ExceptionHandler(value = {Exception.class})
  private ResponseEntity<Response<String>> checkError(Exception e) {
    if (e.getMessage() != null && e.getMessage().contains("|")) {
      String errorcode = e.getMessage().split("\\|")[0];
      String errormsg = e.getMessage().split("\\|")[1];
      return new ResponseEntity<>(
          Response.<String>create().withStatus(errorcode, errormsg), HttpStatus.BAD_REQUEST);
    }
    return new ResponseEntity<>(
        Response.<String>create().withStatus("400", e.getMessage()), HttpStatus.BAD_REQUEST);
  }

}
