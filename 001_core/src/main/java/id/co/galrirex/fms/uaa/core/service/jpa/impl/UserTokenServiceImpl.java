/*
 * Issues, checks, consumes and removes user tokens. createUserToken stores an encoded form of a
 * freshly generated token under a random uid and hands back a signature built from the uid and the
 * raw token. The validate methods decode that signature, find the row by uid, and require an
 * unexpired create date, a raw token matching the stored encoding and the active flag.
 * consumeUserToken validates and then clears the active flag, while activateUserToken sets it
 * again; the secret key and validity length come in through setters.
 */
package id.co.galrirex.fms.uaa.core.service.jpa.impl;

import id.co.galrirex.fms.uaa.core.repository.jpa.UserTokenRepository;
import id.co.galrirex.fms.uaa.core.service.jpa.UserTokenService;
import id.co.galrirex.fms.uaa.core.utils.PasswordUtils;
import id.co.galrirex.fms.uaa.model.db.email.UserToken;
import id.co.galrirex.foundation.base.crud.services.BaseCRUDServiceImpl;

import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;


@Service
public class UserTokenServiceImpl extends BaseCRUDServiceImpl<UserToken, String> implements UserTokenService {

	protected final Logger log = LogManager.getLogger(this.getClass());

	/**
	 * Field-injected by Spring after construction, so it is still null inside the constructor.
	 */
	@Autowired
	UserTokenRepository userTokenRepository;

	/**
	 * Fed into token generation; it stays null unless setSecretKey is called.
	 */
	private String secretKey;

	public UserTokenServiceImpl() {
		super(UserToken.class);
	}

	/**
	 * Minutes a token stays valid after creation; the default 2880 is 48 hours. It is parsed with
	 * Integer.valueOf on every default-length validation, so a non-numeric value throws there
	 * rather than here.
	 */
	private String userTokenValidityMinute = "2880";
	public void setUserTokenValidityMinute(String userTokenValidityMinute) {
		this.userTokenValidityMinute = userTokenValidityMinute;
	}

	public void setSecretKey(String secretKey) {
		this.secretKey = secretKey;
	}

	@Override
	public UserToken getUserTokenByUsername(final String uname) {
		return userTokenRepository.findByUsername(uname);
	}

	@Override
	public UserToken getUserTokenByToken(String token) {
		return userTokenRepository.findByToken(token);
	}

	@Override
	public String createUserToken(final String username) {
		// Issuing a new token deletes the username's existing row first, so a signature issued
		// earlier no longer finds its uid.
		UserToken userToken = userTokenRepository.findByUsername(username);
		if (userToken != null) {
			userTokenRepository.delete(userToken);
		}

		Date currentDateTime = Calendar.getInstance().getTime();
		// Random UUID with its dashes turned into '0', giving a 36-character uid without
		// separators.
		String uid = UUID.randomUUID().toString().replace('-', '0');
		String tokenId = PasswordUtils.generateTokenId();
		String token = PasswordUtils.generateToken(username, secretKey, currentDateTime, tokenId);

		userToken =  new UserToken();
		userToken.setUsername(username);
		userToken.setUid(uid);
		userToken.setCreateDate(currentDateTime);
		userToken.setActive(true);
		// Only the encoded token is stored; after this the raw token exists only inside the
		// returned signature.
		String hashedToken = PasswordUtils.encodeBCryptPassword(token);
		userToken.setToken(hashedToken);

		// A failed save is logged and thrown on, so no signature is returned for a token never stored.
		try {
			userTokenRepository.save(userToken);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw e;
		}

		return PasswordUtils.encodeSignature(uid, token);
	}

	/**
	 * Default-length check: splits the signature into uid and raw token and applies
	 * userTokenValidityMinute.
	 */
	@Override
	public boolean validateUserToken(String signature) {
		return validateUserToken(PasswordUtils.decodeSignatureUid(signature),
								 PasswordUtils.decodeSignatureToken(signature));
	}

	/**
	 * Same split, but with a validity in minutes given by the caller; a negative value turns the
	 * expiry check off.
	 */
	@Override
	public boolean validateUserToken(String signature, int expiredTime) {
		return validateUserToken(PasswordUtils.decodeSignatureUid(signature),
				PasswordUtils.decodeSignatureToken(signature), expiredTime);
	}

	@Override
	public boolean validateUserToken(String uid, String rawToken) {
		boolean valid = false;
		log.info("----------------------------------------------------------");
		log.info("Validating User Token...");
		log.info("Inbound Token UID : " + uid);

		// A null uid or token skips every check and returns false.
		if (uid != null && rawToken != null) {
			UserToken existingUserToken = userTokenRepository.findByUid(uid);
			if (existingUserToken == null) {
				log.info("User Token NOT FOUND!");
			} else {
				valid = true;
				log.info("User Token FOUND for Username: " + existingUserToken.getUsername());
			}

			if (valid) {
				// check validity based on create date + premise
				log.info("  Token Validity              : " + userTokenValidityMinute + " minutes");

				Date currentDateTime = Calendar.getInstance().getTime();
				Calendar calExpiryDate = Calendar.getInstance();
				calExpiryDate.setTime(existingUserToken.getCreateDate());
				// Example: a token created at 10:00 with 2880 minutes expires at 10:00 two days
				// later; because before() is strict, a check at exactly that instant already
				// counts as expired.
				calExpiryDate.add(Calendar.MINUTE, Integer.valueOf(userTokenValidityMinute));

				log.info("  Current Date-Time           : " + currentDateTime);
				log.info("  Expiry Date-Time (excluding): " + calExpiryDate.getTime());
				log.info("  Token Create Date-Time      : " + existingUserToken.getCreateDate());

				boolean validTokenExpiry = false;

				if (currentDateTime.before(calExpiryDate.getTime())) {
					validTokenExpiry = true;
					log.info("  - Valid Token Date-Time.");
				} else {
					log.info("  - EXPIRED Token!");
				}

				boolean validToken = false;

				String expectedHashedToken = existingUserToken.getToken();
				if (PasswordUtils.matchesBCryptPassword(rawToken, expectedHashedToken)) {
					validToken = true;
					log.info("  - VALID Token.");
				} else {
					log.info("  - INVALID Token!");
				}

				boolean validActiveFlag = existingUserToken.isActive();
				if (validActiveFlag) {
					log.info("  - ACTIVE Token.");
				} else {
					log.info("  - INACTIVE Token!");
				}

				// All three checks are evaluated and logged before they are combined, so the log
				// shows each reason; any single failure makes the result false.
				valid = validTokenExpiry && validToken && validActiveFlag;
			}

		}
		log.info("Validation Result: " + valid);
		log.info("----------------------------------------------------------");


		return valid;
	}

	@Override
	public boolean validateUserToken(String uid, String rawToken, int expiredTime) {
		boolean valid = false;
		log.info("----------------------------------------------------------");
		log.info("Validating User Token...");
		log.info("Inbound Token UID : " + uid);

		if (uid != null && rawToken != null) {
			UserToken existingUserToken = userTokenRepository.findByUid(uid);
			if (existingUserToken == null) {
				log.info("User Token NOT FOUND!");
			} else {
				valid = true;
				log.info("User Token FOUND for Username: " + existingUserToken.getUsername());
			}

			if (valid) {
				// check validity based on create date + premise
				log.info("  Token Validity              : " + expiredTime + " minutes");
				// Example: expiredTime -1 skips straight to the token and active checks, so an old
				// token still passes; 0 sets the expiry to the create time, which has already
				// passed.
				if(expiredTime >= 0){
					Date currentDateTime = Calendar.getInstance().getTime();
					Calendar calExpiryDate = Calendar.getInstance();
					calExpiryDate.setTime(existingUserToken.getCreateDate());
					calExpiryDate.add(Calendar.MINUTE, expiredTime);

					log.info("  Current Date-Time           : " + currentDateTime);
					log.info("  Expiry Date-Time (excluding): " + calExpiryDate.getTime());
					log.info("  Token Create Date-Time      : " + existingUserToken.getCreateDate());

					boolean validTokenExpiry = false;

					if (currentDateTime.before(calExpiryDate.getTime())) {
						validTokenExpiry = true;
						log.info("  - Valid Token Date-Time.");
					} else {
						log.info("  - EXPIRED Token!");
					}
					valid = valid && validTokenExpiry;
				}
				boolean validToken = false;

				String expectedHashedToken = existingUserToken.getToken();
				if (PasswordUtils.matchesBCryptPassword(rawToken, expectedHashedToken)) {
					validToken = true;
					log.info("  - VALID Token.");
				} else {
					log.info("  - INVALID Token!");
				}

				boolean validActiveFlag = existingUserToken.isActive();
				if (validActiveFlag) {
					log.info("  - ACTIVE Token.");
				} else {
					log.info("  - INACTIVE Token!");
				}

				// valid may already be false from the expiry branch; the token and active checks
				// still run and log.
				valid = valid && validToken && validActiveFlag;
			}

		}
		log.info("Validation Result: " + valid);
		log.info("----------------------------------------------------------");


		return valid;
	}

	/**
	 * Validates with the default length, then deactivates the row; saveAndFlush writes the change
	 * at once. A later validation of the same signature fails on the active flag, so the signature
	 * is accepted once. Returns the username, or null when validation fails.
	 */
	@Override
	public String consumeUserToken(String signature) {
		String updatedUsername = null;
		if (validateUserToken(signature)) {
			String uid = PasswordUtils.decodeSignatureUid(signature);
			log.info("Consuming UserToken, UID: " + uid);
			// Looked up again by uid; validation returning true means the row existed at that
			// moment.
			UserToken ut = userTokenRepository.findByUid(uid);
			ut.setActive(false);
			userTokenRepository.saveAndFlush(ut);

			updatedUsername = ut.getUsername();
		}

		return updatedUsername;
	}

	/**
	 * Reads the username for a signature's uid with no expiry, token or active check; an unknown
	 * uid gives null.
	 */
	@Override
	public String extractUsernameBySignature(String signature) {
		String uid = PasswordUtils.decodeSignatureUid(signature);
		log.info("Extracting username..");
		UserToken existingUserToken = userTokenRepository.findByUid(uid);
		String userName = null;
		if (existingUserToken != null) {
			userName = existingUserToken.getUsername();
		} else {
			log.debug("User Token Not Found!");
		}

		return userName;
	}

	@Override
	public void removeUserToken(UserToken userToken) {
		if (userToken != null) {
			userTokenRepository.delete(userToken);
		}
	}

	/**
	 * Reactivates without any validity check; an unknown uid gives null.
	 */
	@Override
	public UserToken activateUserToken(String signature) {
		String uid = PasswordUtils.decodeSignatureUid(signature);
		UserToken token = userTokenRepository.findByUid(uid);
		if (token == null) return null;

		// A consumed token that is set active again passes validation once more if it is unexpired
		// and its raw token matches.
		token.setActive(true);
		userTokenRepository.save(token);

		return token;
	}

	@Override
	public void   removeUserToken(String signature) throws Exception{
		UserToken userToken = userTokenRepository.findByUid(PasswordUtils.decodeSignatureUid(signature));
		if(userToken == null) throw new Exception("User not found.");
		removeUserToken(userToken);
	}
}
