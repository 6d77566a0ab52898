/*
 * Exposes the user-account REST API under /user: password login for web and mobile clients, logout
 * and session lookup, password reset by emailed signed link, password change, profile edits, and
 * user CRUD layered on the shared base controller. Login checks the BCrypt hash, issues a JWT and
 * stores an AccountSession built from the account and its roles, and on mobile also records the
 * device's FCM token. Later requests read the bearer token from a header, reduce it to the raw JWT
 * and use it to find that stored session, which supplies the caller's identity and roles for the
 * permission checks. Create and update resolve role codes to stored roles and hash or keep
 * passwords before delegating to the inherited CRUD methods, and any exception thrown here becomes
 * an HTTP 400 through the local handler.
 */
package id.co.galrirex.fms.uaa.web.rest;

import id.co.galrirex.fms.uaa.core.repository.jpa.RoleAccountRepository;
import id.co.galrirex.fms.uaa.core.service.jpa.RoleAccountService;
import id.co.galrirex.fms.uaa.core.service.jpa.UserAccountService;
import id.co.galrirex.fms.uaa.core.service.jpa.UserFcmService;
import id.co.galrirex.fms.uaa.core.service.jpa.UserTokenService;
import id.co.galrirex.fms.uaa.core.service.mail.EmailService;
import id.co.galrirex.fms.uaa.core.service.redis.AccountSessionService;
import id.co.galrirex.fms.uaa.core.utils.JwtTokenUtils;
import id.co.galrirex.fms.uaa.core.utils.PasswordUtils;
import id.co.galrirex.fms.uaa.model.auth.AccountWrapper;
import id.co.galrirex.fms.uaa.model.db.user.RoleAccount;
import id.co.galrirex.fms.uaa.model.db.user.UserAccount;
import id.co.galrirex.fms.uaa.model.db.user.UserAccountDTO;
import id.co.galrirex.fms.uaa.model.db.user.UserFcm;
import id.co.galrirex.fms.uaa.model.redis.AccountSession;
import id.co.galrirex.fms.uaa.web.rest.error.AuthorizationException;
import id.co.galrirex.fms.uaa.web.wrapper.auth.AuthResponseWrapper;
import id.co.galrirex.fms.uaa.web.wrapper.auth.LoginWrapper;
import id.co.galrirex.fms.uaa.web.wrapper.auth.NativeLoginWrapper;
import id.co.galrirex.fms.uaa.web.wrapper.auth.UserProfileWrapper;
import id.co.galrirex.fms.uaa.web.wrapper.reset.ChangePasswordReqWrapper;
import id.co.galrirex.fms.uaa.web.wrapper.reset.PasswordResetRequestWrapper;
import id.co.galrirex.foundation.base.crud.controller.BaseCRUDController;
import id.co.galrirex.foundation.base.crud.services.BaseCRUDService;
import id.co.galrirex.foundation.base.wrapper.model.Request;
import id.co.galrirex.foundation.base.wrapper.model.Response;
import id.co.galrirex.foundation.base.wrapper.model.ResponseList;
import id.co.galrirex.foundation.base.wrapper.model.Status;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.validation.ValidationException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.hibernate.validator.internal.constraintvalidators.bv.EmailValidator;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.DisabledException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.util.UriUtils;

/**
 * Inherited CRUD operations work on UserAccount entities keyed by Long ids, all mapped below the
 * /user prefix.
 */
@RestController
@RequestMapping(value = "/user")
public class UserAccountController extends BaseCRUDController<UserAccount, Long> {

    private static final Logger log = LogManager.getLogger(UserAccountController.class);

    public static final String BO = "bo";
    public static final String FO = "fo";
    public static final String SUCCESS = "200";

    public static final String AGENT_TYPE = "AGENT";
    public static final String SUBAGENT_TYPE = "SUBAGENT";
    public static final String BRANCH_TYPE = "BRANCH";

    /**
     * Base URL placed before /reset-password in the emailed reset link; falls back to localhost
     * when the property is absent.
     */
    @Value("${app.server.address:localhost}")
    private String serverAddress;
	@Value("${app.server.address-fo:localhost}")
	private String serverAddressFo;
	/**
	 * Header name read by changePassword, create, update and updateUserProfile; login, logout and
	 * details use the literal Authorization header instead.
	 */
	@Value("${jwt.header:Authorization}")
	private String authHeader;

	/**
	 * Set once by the constructor; the two services declared after these are field-injected
	 * instead.
	 */
	private UserAccountService userAccountService;
	private RoleAccountService roleAccountService;
	private AuthenticationManager authenticationManager;
	private AccountSessionService accountSessionService;
	private UserTokenService userTokenService;
	private EmailService emailService;

	@Autowired private UserFcmService userFcmService;
	@Autowired private RoleAccountRepository roleRepo;
	
	/**
	 * One shared validator instance, called with a null constraint context in
	 * requestResetPassword.
	 */
	private EmailValidator emailValidator = new EmailValidator();

	public UserAccountController(final UserAccountService userAccountService,
                                 final RoleAccountService roleAccountService,
                                 final AuthenticationManager authenticationManager,
                                 final AccountSessionService accountSessionService,
                                 final UserTokenService userTokenService,
                                 final EmailService emailService) {
		this.userAccountService = userAccountService;
		this.roleAccountService = roleAccountService;
		this.authenticationManager = authenticationManager;
		this.accountSessionService = accountSessionService;
		this.userTokenService = userTokenService;
        this.emailService = emailService;
	}

	/**
	 * Supplies the user service as the manager behind the inherited CRUD operations.
	 */
	@Override
	public BaseCRUDService getManager() {
		return this.userAccountService;
	}

	/**
	 * Web login; the mobile endpoint differs only by the mobile flag, which adds the device and
	 * FCM handling.
	 */
	@PostMapping(value = "/auth/login")
	public ResponseEntity<Response<AuthResponseWrapper>> login(@RequestBody Request<LoginWrapper> reqBody) throws Exception {
		return doLogin (reqBody, false);
	}

	@PostMapping(value = "/auth/mobile/login")
	public ResponseEntity<Response<AuthResponseWrapper>> loginMobile(@RequestBody Request<NativeLoginWrapper> reqBody) throws Exception {
		return doLogin (reqBody, true);
	}

	/**
	 * Takes a raw Request so both wrapper types fit; the parameter object is cast to LoginWrapper,
	 * and in mobile mode further to NativeLoginWrapper, so a mobile body must deserialize to that
	 * subtype or the cast fails.
	 */
	private ResponseEntity<Response<AuthResponseWrapper>> doLogin (Request reqBody, boolean mobile) throws Exception {
		LoginWrapper req = (LoginWrapper) reqBody.getParameter().getObject();
		// Mobile logins need both device info and an FCM token; null and empty string are both
		// rejected, and the plain Exception ends in the handler's 400.
		if (mobile) {
			if (((NativeLoginWrapper) req).getDeviceInfo() == null || "".equals(((NativeLoginWrapper) req).getDeviceInfo())) {
				throw new Exception("Device info is mandatory field.");
			} else if (((NativeLoginWrapper) req).getTokenFcm() == null || "".equals(((NativeLoginWrapper) req).getTokenFcm())) {
				throw new Exception("Token FCM is mandatory field.");
			}
		}

		// Checks run in order: existence, enabled flag, then the BCrypt match, each with its own
		// message; only after all three pass does the authentication manager run as well.
		UserAccount account = (UserAccount) this.userAccountService.loadUserByUsername(req.getUsername());
		HttpHeaders headers = new HttpHeaders();
		String token = "";
		if (account == null) {
			throw new AuthorizationException("Account not found.");
		} else {
			if (!account.isEnabled()) {
				throw new AuthorizationException("Account is already deleted or disabled.");
			} else {
				if (!PasswordUtils.matchesBCryptPassword(req.getPassword(), account.getPassword())) {
					throw new BadCredentialsException("Your username or password is invalid.");
				} else {
					// Throws AuthorizationException if the manager rejects the credentials even
					// though the hash matched, so no token is issued in that case.
					this.authenticate(req.getUsername(), req.getPassword());
					// The same token goes into the Authorization response header, the body and the
					// stored session, and is later the key that logout and details use to find the
					// session.
					token = JwtTokenUtils.generateToken(account);
					headers.add("Authorization", "Bearer " + token);
					Response res = Response.create().withStatus("200", "Login Success.");
					AuthResponseWrapper tokenObj = new AuthResponseWrapper();
					tokenObj.setToken(token);
					res.setResult(tokenObj);

					// Snapshot of the account kept inside the session; the role codes are each
					// role's authority string.
					AccountWrapper accountWrapper = new AccountWrapper();
					accountWrapper.setId(account.getId());
					accountWrapper.setUsername(account.getUsername());
					accountWrapper.setFullName(account.getFullname());
					accountWrapper.setEmail(account.getEmail());
					accountWrapper.setRoleCodes(account.getRoles().stream().map(RoleAccount::getAuthority).collect(Collectors.toList()));

					AccountSession as = new AccountSession();

					// One timestamp is shared by the FCM records and the session so both show the
					// same login time.
					LocalDateTime lastLogin = LocalDateTime.now();
					as.setRoles(accountWrapper.getRoleCodes());
					as.setToken(token);
					as.setUsername(account.getUsername());
					as.setUserAccount(accountWrapper);
					// Menu permissions come from one role only, whichever the role set's iterator
					// yields first; a user with no roles gets none.
					if (!account.getRoles().isEmpty()) {
						as.setMenuPermissionWrapper(roleAccountService.getMenuPermissionByRole(account.getRoles().stream().findFirst().get().getCode()));
					}
					// Reconciles the FCM records for this user and device: a matching record that
					// is inactive aborts the whole login, while an active one gets the new token,
					// login time and updater and is saved.
					if (mobile) {
						List<UserFcm> fcmTokens = userFcmService.findUserFcmByUserIdAndDeviceInfo(account.getId(), ((NativeLoginWrapper) req).getDeviceInfo());
						boolean tokenExist = false;

						Set<String> activeFcmList = new HashSet<>();
						Set<String> deviceInfoList = new HashSet<>();
						// Every returned record adds its device and its current token; because the
						// update happens before the add, an updated record contributes the new
						// token.
						for (UserFcm e : fcmTokens) {
							deviceInfoList.add(e.getDeviceInfo());
							if (((NativeLoginWrapper) req).getDeviceInfo().equals(e.getDeviceInfo())) {
								if (!e.isActive()) {
									throw new Exception("Your FCM token already inactive or invalid.");
								} else {
									e.setToken(((NativeLoginWrapper) req).getTokenFcm());
									e.setLastLogin(lastLogin);
									e.setUpdateBy(account.getUsername());
									userFcmService.doUpdate(e);
									tokenExist = true;
								}
							}
							activeFcmList.add(e.getToken());
						}
						// No active record matched the device, so a new one is inserted and added
						// to both sets; for example a first login from a new phone yields
						// one-element sets holding its token and device info.
						if (!tokenExist) {
                            UserFcm newUserFcm = new UserFcm(account, ((NativeLoginWrapper) req).getTokenFcm(), ((NativeLoginWrapper) req).getDeviceInfo(), lastLogin);
                            newUserFcm.setCreatedBy(account.getUsername());
                            newUserFcm.setUpdateBy(account.getUsername());
                            userFcmService.doInsert(newUserFcm);
                            deviceInfoList.add(newUserFcm.getDeviceInfo());
                            activeFcmList.add(newUserFcm.getToken());
						}

						as.setTokenFcmList(activeFcmList);
						as.setDeviceInfoList(deviceInfoList);
						as.setLastLogin(lastLogin);
					}

					as = this.accountSessionService.insert(as);
					// The session returned by insert, not the local object, is echoed in the
					// response body.
					tokenObj.setSessionDetail(as);
					return new ResponseEntity(res, headers, HttpStatus.OK);
				}
			}
		}
	}

	/**
	 * An unexpired token deletes its stored session if one exists and reports success even when
	 * none was found, while an expired token returns 401 and leaves any session in place. A
	 * missing header throws, which the local handler answers with 400.
	 */
	@PostMapping(value = "/auth/logout")
	public ResponseEntity<Response<String>> logout (HttpServletRequest request) throws Exception {
		String token = request.getHeader("Authorization");
		if (token != null) {
			token = JwtTokenUtils.convertRawToken(token);
			if (!JwtTokenUtils.isTokenExpired(token)) {
				AccountSession session = this.accountSessionService.findByToken(token);
				if (session != null)
					this.accountSessionService.delete(session);
				return new ResponseEntity<>(Response.create().withStatus("200", "Logout Success."), HttpStatus.OK);
			} else {
				return new ResponseEntity<>(Response.create().withStatus("401", "Error, token already expired."), HttpStatus.UNAUTHORIZED);
			}
		} else {
			throw new Exception("Token Not Found!");
		}
	}

	/**
	 * Same header checks as logout; the session found by token is returned as data, and a token
	 * with no stored session still yields 200 with null data.
	 */
	@PostMapping(value = "/details")
    public ResponseEntity<Response<AccountSession>> getDetails(HttpServletRequest request) throws Exception {
        String token = request.getHeader("Authorization");
        if (token != null) {
            token = JwtTokenUtils.convertRawToken(token);
            if (!JwtTokenUtils.isTokenExpired(token)) {
                AccountSession session = this.accountSessionService.findByToken(token);
                return new ResponseEntity<>(Response.create().withData(session).withStatus("200", "OK"), HttpStatus.OK);
            } else {
                return new ResponseEntity<>(Response.create().withStatus("401", "Error, token already expired!"), HttpStatus.UNAUTHORIZED);
            }
        } else {
            throw new Exception("Token Not Found!");
        }
    }

    /**
     * Returns every stored session, not only the caller's, once the caller's token is unexpired.
     */
    @Deprecated
    public ResponseEntity<Response<List<AccountSession>>> getAllSessions(HttpServletRequest request) throws Exception {
        String token = request.getHeader("Authorization");
        if (token != null) {
            token = JwtTokenUtils.convertRawToken(token);
            if (!JwtTokenUtils.isTokenExpired(token)) {
                List<AccountSession> sessions = this.accountSessionService.getAllSessons();

                return new ResponseEntity<>(Response.create().withData(sessions).withStatus("200", "OK"), HttpStatus.OK);
            } else {
                return new ResponseEntity<>(Response.create().withStatus("401", "Error, token already expired!"), HttpStatus.UNAUTHORIZED);
            }
        } else {
            throw new Exception("Token Not Found!");
        }
    }

	/**
	 * Always answers HTTP 200; the outcome sits in the body status: success, bad request for a
	 * ValidationException, or failed for anything else, which is also logged.
	 */
	@PostMapping(value="/forgotpassword")
    @ResponseBody()
    public ResponseEntity<Response<String>> requestResetPassword(@RequestBody Request<PasswordResetRequestWrapper> req) {

		Response<String> result = new Response<>();

		try {
		    // Format is checked only when an email is given; a null email goes straight to the
		    // lookups.
		    if (req.getParameter().getObject().getEmail() != null) {
                if (! emailValidator.isValid(req.getParameter().getObject().getEmail(), null)) {
                    throw new ValidationException("Your email is not valid");
                }
            }

            // Lookup by email comes first; an account found this way must hold exactly that email
            // string, otherwise the request is refused rather than falling back to the username.
            UserAccount user = (UserAccount) userAccountService.loadUserByEmail(req.getParameter().getObject().getEmail());
		    if (user != null) {
		        if (!user.getEmail().equals(req.getParameter().getObject().getEmail())) {
		            throw new ValidationException("Your account email didn't match with requested email");
                }
            }
		    // Username is tried only when no account matched the email; for example email null and
		    // username u1 loads u1, and the mail still goes to u1's stored address.
		    if (user == null) {
		        if (req.getParameter().getObject().getUsername() != null) {
		            user = (UserAccount) userAccountService.loadUserByUsername(req.getParameter().getObject().getUsername());

                }
            }

		    if (null == user) {
				throw new ValidationException("Account doesn't exist");
			}

			// The link carries a signature from createUserToken, URL-encoded as UTF-8 so it
			// survives as a query parameter; resetPassword expects it back as the signature
			// request parameter.
			emailService.sendSimpleMail(
			        user.getEmail(),
                    "Password reset request.",
					"Follow this link to reset your password \n" +
                    this.serverAddress + "/reset-password?signature=" + UriUtils.encode(
                            this.userTokenService.createUserToken(user.getUsername()),
                            StandardCharsets.UTF_8) + "\n");

			result.setStatus(new Status(Constants.STATUS_CODE_SUCCESS,
					"Your reset password link has been sent to your email address"));
			result.setResult("Send email for reset password success.");
		} catch (ValidationException ve) {
			result.setStatus(new Status(Constants.STATUS_CODE_BAD_REQUEST,
					"Failed to request for change password (" + ve.getMessage() + ")."));
		} catch (Exception e) {
			result.setStatus(new Status(Constants.STATUS_CODE_FAILED, e.getMessage()));
			log.error(e.getMessage(), e);
		}
		return new ResponseEntity<>(result, HttpStatus.OK);
    }

    @PostMapping(value = "/resetpassword")
    public
	ResponseEntity<Response<String>> resetPassword(
	        @RequestParam("signature") String sign,
            @RequestBody Request<ChangePasswordReqWrapper> reqBody) {

		// The signature is validated before anything is read from it; an account that cannot be
		// loaded for its username falls through to the same invalid-link 400.
		if (!this.userTokenService.validateUserToken(sign)) {
		    return new ResponseEntity<>(Response.create().withStatus("400", "Reset password link is invalid or expired."), HttpStatus.BAD_REQUEST);
        }

        String username = this.userTokenService.extractUsernameBySignature(sign);
		ChangePasswordReqWrapper req = reqBody.getParameter().getObject();
		UserAccount userAccount = (UserAccount) userAccountService.loadUserByUsername(username);

		if (userAccount != null) {
			// A new password matching the current hash is refused before the confirmation is even
			// compared.
			if (PasswordUtils.matchesBCryptPassword(req.getPassword(), userAccount.getPassword())) {
				return new ResponseEntity<>(Response.create().withStatus("400", "For security reasons you are not allowed to use an old password."), HttpStatus.BAD_REQUEST);
			} else {
				if (req.getPassword().equals(req.getConfirmPassword())) {
					// The confirmation value is hashed, which equals the password after the check
					// above.
					userAccount.setPassword(PasswordUtils.encodeBCryptPassword(req.getConfirmPassword()));
					userAccountService.doUpdate(userAccount);
					// Consumed only after doUpdate returns, so if the save throws the signature is
					// left untouched.
					this.userTokenService.consumeUserToken(sign);
					return new ResponseEntity<>(Response.create().withStatus("200", "Reset password success."), HttpStatus.OK);
				} else {
					return new ResponseEntity<>(Response.create().withStatus("400", "Password confirmation didn't match."), HttpStatus.BAD_REQUEST);
				}
			}
		}

		return new ResponseEntity<>(Response
				.create()
				.withStatus("400", "Reset password link is invalid or expired."), HttpStatus.BAD_REQUEST);
	}

    /**
     * Unlike the other password endpoints the body is a bare ChangePasswordReqWrapper, not wrapped
     * in Request, and the username comes from the token in the configured header.
     */
    @PostMapping(value = "/changepassword")
	public ResponseEntity<Response<String>> changePassword(
	        HttpServletRequest rawReq,
            @RequestBody ChangePasswordReqWrapper req) {

        String token = rawReq.getHeader(this.authHeader);
        UserDetails userDetails = this.userAccountService.loadUserByUsername(JwtTokenUtils.getUsernameFromRawToken(token));

        // Order of checks: a new password equal to the current one is refused first, then the old
        // password must match the stored hash, then the confirmation must equal the new password.
        if (PasswordUtils.matchesBCryptPassword(req.getPassword(), userDetails.getPassword())) {
            return new ResponseEntity<>(Response.create().withStatus("400", "For security reasons you are not allowed to use an old password."), HttpStatus.BAD_REQUEST);
        } else {
            if (PasswordUtils.matchesBCryptPassword(req.getOldPassword(), userDetails.getPassword())) {
                if (req.getPassword().equals(req.getConfirmPassword())) {
                    // The loaded UserDetails is cast back to the entity so its hash can be
                    // replaced and saved.
                    UserAccount userAccount = (UserAccount) userDetails;
                    userAccount.setPassword(PasswordUtils.encodeBCryptPassword(req.getConfirmPassword()));
                    this.userAccountService.doUpdate(userAccount);
                    return new ResponseEntity<>(Response.create().withStatus("200", "Change password success."), HttpStatus.OK);
                } else {
                    return new ResponseEntity<>(Response.create()
                            .withStatus("400", "Password confirmation didn't match."), HttpStatus.BAD_REQUEST);
                }
            } else {
                return new ResponseEntity<>(Response.create()
                        .withStatus("400", "Old password authentication failed."), HttpStatus.BAD_REQUEST);
            }
        }
    }

	/**
	 * Rewraps the manager's disabled and bad-credentials exceptions as AuthorizationException; a
	 * null username or password throws NullPointerException first, and other authentication
	 * exceptions pass through unchanged.
	 */
	protected void authenticate(String username, String password) throws Exception {
		Objects.requireNonNull(username);
		Objects.requireNonNull(password);

		try {
			this.authenticationManager.authenticate(new UsernamePasswordAuthenticationToken(username, password));
		} catch (DisabledException disabledException) {
            throw new AuthorizationException("User is disabled!", disabledException);
		} catch (BadCredentialsException badCredentialsException) {
            throw new AuthorizationException("Bad credentials!", badCredentialsException);
		}
	}

	/**
	 * Overridden only to bind the inherited search to POST /retrieve.
	 */
	@Override
    @PostMapping(value = "/retrieve")
    public Response retrieve(@RequestBody Request<UserAccount> request, HttpServletRequest raw) {
	    return super.retrieve(request, raw);
    }

	@Override
	@GetMapping(value = "/retrievedetail/{id}")
	public Response retrieveDetail(@PathVariable(name = "id") Long id, HttpServletRequest raw) {
	    Response resp = super.retrieveDetail(id, raw);
        // Replaces the entity in the inherited result with a UserAccountDTO built from it; the
        // cast expects the result to be a UserAccount.
        resp.setResult(new UserAccountDTO((UserAccount) resp.getResult()));

		return resp;
	}

	/**
	 * Rejects a taken username first, then resolves roles, then hashes the password, and only then
	 * calls the inherited create, all within one transaction.
	 */
	@Override
	@Transactional
    @PostMapping(value = "/create")
    public Response create(@RequestBody Request<UserAccount> request, HttpServletRequest raw) throws Exception {
		if (userAccountService.loadUserByUsername(request.getParameter().getObject().getUsername()) != null) {
			throw new Exception("Username " + request.getParameter().getObject().getUsername() + " already exist.");
		}

        this.accountSessionService.findByToken(JwtTokenUtils.convertRawToken(raw.getHeader(this.authHeader)));
        UserAccount requestedUser = request.getParameter().getObject();
        // Submitted roles are looked up by code and the stored roles replace them; an empty lookup
        // or any disabled or deleted role aborts, and codes with no stored role are dropped. With
        // no roles submitted the given value is kept.
        if (request.getParameter().getObject().getRoles() != null && !request.getParameter().getObject().getRoles().isEmpty()) {
            List<String> ids = request.getParameter().getObject().getRoles().stream().map(RoleAccount::getCode).collect(Collectors.toList());
            List<RoleAccount> roles = roleRepo.findByCodeIn(ids);
            if (roles == null || roles.isEmpty()) {
                 throw new Exception("Please assign valid role when creating user.");
            } else {
                for (RoleAccount role : roles) {
                    if (!role.isStatus() || role.isDeleted()) {
                        throw new Exception("Chosen role already disabled or deleted by system.");
                    }
                }
            }
            request.getParameter().getObject().setRoles(new HashSet<>(roles));
        }

        // The raw password is replaced in place by its BCrypt hash, so only the hash reaches the
        // inherited create.
        String rawPassword = request.getParameter().getObject().getPassword();
		request.getParameter().getObject().setPassword(PasswordUtils.encodeBCryptPassword(rawPassword));

        return super.create(request, raw);
    }
	
	@Override
    @PostMapping(value = "/update")
    public Response update(@RequestBody Request<UserAccount> request, HttpServletRequest raw) throws Exception {

        // The caller's session, found by the token in the configured header, gives their user id
        // and role codes; an administrator is anyone holding ADMIN_ROLE or SUPER_ROLE.
        AccountSession accountSession =
                this.accountSessionService.findByToken(JwtTokenUtils.convertRawToken(raw.getHeader(this.authHeader)));
        List<String> userRoles = accountSession.getRoles();
        boolean administrator = userRoles.stream().anyMatch(e -> e.equals(RoleAccount.ADMIN_ROLE) || e.equals(RoleAccount.SUPER_ROLE));
		// Editing another account's id needs administrator; the 992| prefix makes the handler
		// report status 992 with the text after the bar.
		if (!accountSession.getUserAccount().getId().equals(request.getParameter().getObject().getId())){
            if (!administrator)
                throw new Exception("992|Only role Administrator can change other account data.");
        }

        // A non-administrator may submit roles only when the set of codes equals their session
        // roles, e.g. own A and B with submitted B and A passes, submitted A alone fails. Found
        // roles replace the submitted objects, unknown codes are dropped and a disabled or deleted
        // role aborts.
        if (request.getParameter().getObject().getRoles() != null && !request.getParameter().getObject().getRoles().isEmpty()) {
            List<String> ids = request.getParameter().getObject().getRoles().stream().map(RoleAccount::getCode).collect(Collectors.toList());
            if (!administrator && !new HashSet<>(ids).equals(new HashSet<>(userRoles)))
                throw new Exception("992|Only role Administrator can change account roles.");
            List<RoleAccount> roles = roleRepo.findByCodeIn(ids);
            for (RoleAccount role : roles) {
                if (!role.isStatus() || role.isDeleted()) {
                    throw new Exception("Chosen role already disabled or deleted by system.");
                }
            }
            request.getParameter().getObject().setRoles(new HashSet<>(roles));
        }

		return super.update(request, raw);
	}
	
	/**
	 * Loads the stored account by id and copies its password hash and username into the request,
	 * so a request passing through this hook cannot change either; an unknown id throws
	 * ValidationException.
	 */
	@Override
    protected Request<UserAccount> interceptUpdateRequest(Request<UserAccount> request) throws Exception {
		  
		  UserAccount userAccount = this.userAccountService.retrieveDetail(request.getParameter().getObject().getId());
		  if (userAccount == null) {
			  throw new ValidationException("User account not found!");
		  } else {
			  if (!userAccount.getPassword().equals(request.getParameter().getObject().getPassword())) {
				  request.getParameter().getObject().setPassword(userAccount.getPassword());
			  }
			  if (!request.getParameter().getObject().getUsername().equals(userAccount.getUsername())) {
				  request.getParameter().getObject().setUsername(userAccount.getUsername());
			  }
			  return request;
		  }
	
    }

    @Override
    @DeleteMapping(value = "/delete/{id}")
    public Response delete(@PathVariable(name = "id") Long id, HttpServletRequest raw) {
        // Unknown ids are refused with ValidationException before any session lookup or the
        // inherited delete.
        UserAccount user = this.userAccountService.retrieveDetail(id);
        if (user == null) {
            throw new ValidationException("User account not found!");
        }
        // Checks each stored session for the user's username; the first one meeting the timeout
        // comparison marks the user as logged in and stops the scan, and the delete is then
        // refused.
        boolean loggedIn= false;
        List<AccountSession> sessions= this.accountSessionService.findByUsername(user.getUsername());
        for(AccountSession as : sessions){
            if (0 > as.getTimeout().compareTo(new Date().getTime())) {
                loggedIn = true;
                break;
            }
        }
        if (loggedIn) {
            throw new ValidationException("Current user still logged in, please logout first before delete.");
        }
        return super.delete(id, raw);
    }

    /**
     * Identity comes from the session for the token in the configured header, and the account is
     * reloaded by that session's username.
     */
    @PatchMapping(value = "/profile")
	public Response<String> updateUserProfile(
	        HttpServletRequest raw,
            @RequestBody Request<UserProfileWrapper> req) {

        AccountSession session =
                this.accountSessionService.findByToken(JwtTokenUtils.convertRawToken(raw.getHeader(this.authHeader)));
        AccountSession updatedSession = null;
        UserAccount userAccount = (UserAccount) this.userAccountService.loadUserByUsername(session.getUsername());
        UserProfileWrapper userProfileWrapper = req.getParameter().getObject();

        // Only non-null, non-empty email and fullname values are applied; other fields of the
        // wrapper are not read.
        if (userProfileWrapper.getEmail() != null && !"".equals(userProfileWrapper.getEmail())) {
            userAccount.setEmail(userProfileWrapper.getEmail());
        }
        if (userProfileWrapper.getFullname() != null && !"".equals(userProfileWrapper.getFullname())) {
            userAccount.setFullname(userProfileWrapper.getFullname());
        }

        // With neither field given nothing is saved and the response carries null data.
        if ((userProfileWrapper.getEmail() != null && !"".equals(userProfileWrapper.getEmail())) ||
                (userProfileWrapper.getFullname() != null && !"".equals(userProfileWrapper.getFullname()))) {
            log.info("Update Profiles");
            UserAccount ua = this.userAccountService.doUpdate(userAccount);
            // The session is reloaded by id after the save and its account snapshot refreshed from
            // the saved entity, so the stored session holds the new name and email.
            session = accountSessionService.findById(session.getId());
            session.getUserAccount().setFullName(ua.getFullname());
            session.getUserAccount().setEmail(ua.getEmail());
            updatedSession = accountSessionService.update(session);
        }

        return Response.create().withStatus("200", "Update profile success.").withData(updatedSession);
    }

    /**
     * Local handler for every Exception from this controller, and every reply is HTTP 400. For a
     * message like 992|Only role Administrator can change account roles., the body status is 992
     * and the message is the text after the bar; any text after a second bar is dropped. Other
     * messages, null included, go out under status 400.
     */
    @ExceptionHandler({Exception.class})
    private ResponseEntity<Response<String>> checkError(Exception e) {
        log.info("EXCEPTION OCCURS.");
        e.printStackTrace();
        // messages shaped as "code|message" carry their own status code
        if (e.getMessage() != null && e.getMessage().contains("|")) {
            String errorcode = e.getMessage().split("\\|")[0];
            String errormsg = e.getMessage().split("\\|")[1];
            return new ResponseEntity<>(Response.create().withStatus(errorcode, errormsg), HttpStatus.BAD_REQUEST);
        } else {
            return new ResponseEntity<>(Response.create().withStatus("400", e.getMessage()), HttpStatus.BAD_REQUEST);
        }
    }

}
