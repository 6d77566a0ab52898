/*
 * Manages push-notification token rows for user accounts on top of the base controller's generic
 * CRUD flow. The create and update hooks look up an existing row by user id, token and device
 * info, attach the owning account, and then hand control back to the base class. Delete is
 * overridden to flag the row inactive. Two lookup endpoints return the tokens or device info of
 * several users as plain strings. Exceptions thrown here become HTTP 400 bodies through the local
 * handler.
 */
package id.co.galrirex.fms.uaa.web.rest;

import id.co.galrirex.fms.uaa.core.service.jpa.UserAccountService;
import id.co.galrirex.fms.uaa.core.service.jpa.UserFcmService;
import id.co.galrirex.fms.uaa.model.db.user.UserAccount;
import id.co.galrirex.fms.uaa.model.db.user.UserFcm;
import id.co.galrirex.foundation.base.crud.controller.BaseCRUDController;
import id.co.galrirex.foundation.base.crud.services.BaseCRUDService;
import id.co.galrirex.foundation.base.wrapper.model.Request;
import id.co.galrirex.foundation.base.wrapper.model.Response;

import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.validation.ValidationException;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/user-fcm")
public class UserFcmController extends BaseCRUDController<UserFcm, Long> {

  private UserFcmService userFcmService;
  private UserAccountService userAccountService;

  public UserFcmController(UserFcmService userFcmService, UserAccountService userAccountService) {
    this.userFcmService = userFcmService;
    this.userAccountService = userAccountService;
  }

  /**
   * The inherited CRUD endpoints read and write token rows through this service.
   */
  @Override
  public BaseCRUDService getManager() {
    return userFcmService;
  }

  @Override
  protected Request<UserFcm> interceptCreateRequest(Request<UserFcm> request, String token) throws Exception {
    UserFcm req = request.getParameter().getObject();
    // Checked first because both the duplicate search and the account load below key on this id.
    if (req.getUserAccountId() == null) throw new Exception("User id is mandatory field.");
    // A duplicate means a match on all three fields, so the same token on another device or for
    // another user is still accepted.
    UserFcm userFcm =
        userFcmService.findUserFcmByUserIdAndFcmTokenAndDeviceInfo(
            req.getUserAccountId(), req.getToken(), req.getDeviceInfo());
    if (userFcm != null)
      throw new Exception("FCM token already exist for account " + userFcm.getUser().getUsername());
    // The stored row links to the account entity, so the bare id from the request is resolved to
    // that entity before the base class persists it.
    UserAccount userAccount = userAccountService.retrieveDetail(req.getUserAccountId());
    request.getParameter().getObject().setUser(userAccount);
    return super.interceptCreateRequest(request, token);
  }

  @Override
  protected Request<UserFcm> interceptUpdateRequest(Request<UserFcm> request, String token) throws Exception {
    UserFcm req = request.getParameter().getObject();
    if (req.getUserAccountId() == null) throw new Exception("User id is mandatory field.");
    UserFcm userFcm =
            userFcmService.findUserFcmByUserIdAndFcmTokenAndDeviceInfo(
                    req.getUserAccountId(), req.getToken(), req.getDeviceInfo());
    // Passes only if a stored row with the same user, token and device info already has the
    // request's id. A request that changes the token or device info therefore matches nothing and
    // is rejected: for example, row 12 holding token A cannot be edited to token B.
    if (userFcm != null && req.getId().equals(userFcm.getId())) {
      request.getParameter().getObject().setUser(userFcm.getUser());
    }else{
      // Names the matched row's user when the match has a different id, and otherwise gives the
      // raw user id.
      throw new Exception("FCM token not found for account "
          + (userFcm != null ? userFcm.getUser().getUsername() : req.getUserAccountId()));
    }
    return super.interceptUpdateRequest(request, token);
  }

  // Soft delete: the token is only marked inactive.
  @RequestMapping(value = "/{id}", method = RequestMethod.DELETE)
  @Override
  public Response<UserFcm> delete(@PathVariable Long id, HttpServletRequest raw) {
    UserFcm userFcm = userFcmService.retrieveDetail(id);
    if (userFcm == null) throw new ValidationException("FCM token not found.");
    userFcm.setActive(false);
    userFcm = userFcmService.doUpdate(userFcm);
    return Response.<UserFcm>create()
        .withData(userFcm)
        .withStatus("200", "Inactivate token success.");
  }

  /**
   * Takes several ids, e.g. userId=1&userId=2, and returns tokens in the service's order without
   * filtering on the active flag.
   */
  @GetMapping("/token-fcm")
  public Response<List<UserFcm>> getTokensByUserId(
      @RequestParam("userId") List<Long> userId, HttpServletRequest raw) {
    List<UserFcm> tokens = this.userFcmService.findUserFcmByUserIds(userId);
    List<String> listOfFcm = tokens.stream().map(UserFcm::getToken).collect(Collectors.toList());
    return Response.<List<UserFcm>>create()
        .withStatus("200", "Retrieve success.")
        .withData(listOfFcm);
  }

  @GetMapping("/device-info")
  public Response<List<UserFcm>> getDevicesByUserId(
      @RequestParam("userId") List<Long> userId, HttpServletRequest raw) {
    List<UserFcm> tokens = this.userFcmService.findUserFcmByUserIds(userId);
    List<String> listOfDevice =
        tokens.stream().map(UserFcm::getDeviceInfo).collect(Collectors.toList());
    return Response.<List<UserFcm>>create()
        .withStatus("200", "Retrieve success.")
        .withData(listOfDevice);
  }
  /**
   * A message "E01|Bad input" is sent as code "E01" with text "Bad input". A message without "|"
   * is sent whole under code "400". Both cases return HTTP 400.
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
            Response.<String>create().withStatus("400", e.getMessage()), HttpStatus.BAD_REQUEST);
  }
}
