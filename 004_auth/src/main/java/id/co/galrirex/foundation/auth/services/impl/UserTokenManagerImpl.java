/*
 * Manages per-user login tokens. createUserToken replaces a user's token with a new one, stores
 * its BCrypt hash under a random uid and returns a signature that wraps the uid and the raw token.
 * The validate overloads decode that signature and look the token up by uid. They then require an
 * unexpired creation time, a matching hash and the active flag. consumeUserToken validates the
 * token and then clears its active flag, activateUserToken sets the flag again, and the remove
 * methods delete the row. secretKey is used at creation and userTokenValidityMinute by the checks
 * without a validity argument; both are set through setters.
 */
package id.co.galrirex.foundation.auth.services.impl;

import id.co.galrirex.foundation.auth.exception.UserTokenNotFoundException;
import id.co.galrirex.foundation.auth.model.UserToken;
import id.co.galrirex.foundation.auth.repository.UserTokenRepository;
import id.co.galrirex.foundation.auth.services.UserTokenManager;
import id.co.galrirex.foundation.auth.util.PasswordUtil;
import id.co.galrirex.foundation.base.crud.services.BaseCRUDServiceImpl;

import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("userTokenManager")
public class UserTokenManagerImpl extends BaseCRUDServiceImpl<UserToken, String> implements UserTokenManager {
	protected final Logger log = LogManager.getLogger(this.getClass());

	@Autowired
	UserTokenRepository userTokenRepository;	
	
	/**
	 * Set through its setter rather than autowired, and fed into token generation in
	 * createUserToken.
	 */
	private String secretKey;
	
	public UserTokenManagerImpl() {
		super(UserToken.class);
	}
	
	/**
	 * Minutes a token stays valid for the overloads without a validity argument. It is kept as
	 * text and parsed with Integer.valueOf on each check, so a non-numeric value throws there; the
	 * default of 2880 minutes is 48 hours.
	 */
	private String userTokenValidityMinute = "2880";

	public void setSecretKey(String secretKey) {
		this.secretKey = secretKey;
	}
	
	public void setUserTokenValidityMinute(String userTokenValidityMinute) {
		this.userTokenValidityMinute = userTokenValidityMinute;
	}
	
	/**
	 * getUserTokenByUsername
	 */
	@Override
	public UserToken getUserTokenByUsername(String uname) {
		return userTokenRepository.findByUsername(uname);
	}
	
	/**
	 * getUserTokenByToken
	 */
	@Override
	public UserToken getUserTokenByToken(String token) {
		return userTokenRepository.findByToken(token);
	}
		
	@Override
	public String createUserToken(String username) {
		UserToken userToken = userTokenRepository.findByUsername(username);
		
		// Deleting any earlier token first keeps one token per username, so findByUsername later
		// finds at most this new one.
		if (userToken != null) {
			userTokenRepository.delete(userToken);
		}
		
		Date currentDateTime = Calendar.getInstance().getTime();
		// A random UUID with its dashes turned into zeros, giving a 36-character id; this uid, not
		// the username, keys every later lookup by signature.
		String uid = UUID.randomUUID().toString().replace('-', '0');
		
		String tokenId = PasswordUtil.generateTokenId();
		// The raw token combines the username, the secret key, the creation time and a fresh token
		// id.
		String token = PasswordUtil.generateToken(username, secretKey, currentDateTime, tokenId);
		
		userToken = new UserToken();
		userToken.setUsername(username);
		userToken.setUid(uid);
		userToken.setCreateDate(currentDateTime);
		userToken.setActive(true);
		// Only a BCrypt hash of the token is stored; the token itself travels in the signature.
		userToken.setToken(PasswordUtil.encodeBCryptPassword(token));
		// A failed save is logged and thrown on, so no signature is returned for a token never
		// stored.
		try {
			userTokenRepository.save(userToken);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw e;
		}

		// The signature carries both uid and raw token; the validate, consume, activate and remove
		// methods decode them back out of it.
		return PasswordUtil.encodeSignature(uid, token);
	}

	@Override
	public boolean validateUserToken(String signature) {
		// Delegates to the two-argument overload, so the configured validity minutes apply.
		return validateUserToken(
				PasswordUtil.decodeSignatureUid(signature),
				PasswordUtil.decodeSignatureToken(signature));
	}

	@Override
	public boolean validateUserToken(String signature, int validityMinutes) {
		return validateUserToken(
				PasswordUtil.decodeSignatureUid(signature),
				PasswordUtil.decodeSignatureToken(signature),
				validityMinutes);
	}

	/**
	 * Uses the configured validity; the raw token is matched against the stored BCrypt hash, as in
	 * the overload with validity minutes.
	 */
	@Override
	public boolean validateUserToken(String uid, String rawToken) {
		boolean valid = false;

		log.info("----------------------------------------------------------");
		log.info("Validating User Token...");
		log.info("Inbound Token UID : " + uid);
		
		// A null uid or raw token skips the lookup, and the method returns false.
		if (uid != null && rawToken != null) {
			UserToken existingUserToken = userTokenRepository.findByUid(uid);
			if (existingUserToken == null) {
				log.info("User Token NOT FOUND!");
			} else {
				valid = true;
				log.info("User Token FOUND for Username: "
						+ existingUserToken.getUsername());
			}
			
			if (valid) {
				log.info("  Token Validity              : "
						+ userTokenValidityMinute + " minutes");
				
				Date currentDateTime = Calendar.getInstance().getTime();
				Calendar calExpiryDate = Calendar.getInstance();
				calExpiryDate.setTime(existingUserToken.getCreateDate());
				// Expiry is the creation time plus the configured minutes; a token created at
				// 10:00 with 2880 minutes expires two days later at 10:00. Unlike the overload
				// with a validity argument, a negative value is not skipped here; it puts expiry
				// before creation, so the token reads as expired.
				calExpiryDate.add(Calendar.MINUTE, Integer.valueOf(userTokenValidityMinute));
						
				log.info("  Current Date-Time           : " + currentDateTime);
				log.info("  Expiry Date-Time (excluding): "	+ calExpiryDate.getTime());
				log.info("  Token Create Date-Time      : "	+ existingUserToken.getCreateDate());

				boolean validTokenExpiry = false;
				
				// the expiry date-time itself is already treated as expired
				if (currentDateTime.before(calExpiryDate.getTime())) {
					validTokenExpiry = true;
					log.info("  - Valid Token Date-Time.");
				} else
					log.info("  - EXPIRED Token!");
				
				boolean validToken = false;
				String expectedHashedToken = existingUserToken.getToken();
				
				// The stored value is a hash, so the raw token is checked through the BCrypt match
				// rather than by string equality.
				if (PasswordUtil.matchesBCryptPassword(rawToken, expectedHashedToken)) {
					validToken = true;
					log.info("  - VALID Token.");
				}
				else
					log.info("  - INVALID Token!");
				
				boolean validActiveFlag = existingUserToken.isActive();
				if (validActiveFlag)
					log.info("  - ACTIVE Token.");
				else
					log.info("  - INACTIVE Token!");
				
				// All three checks run and log before they are combined, so the log shows every
				// reason a token failed.
				valid = validTokenExpiry && validToken && validActiveFlag;
			}
		}
		
		log.info("Validation Result: " + valid);
		log.info("----------------------------------------------------------");

		return valid;
	}
	
	/**
	 * Matches the raw token against the stored BCrypt hash.
	 */
	@Override
	public boolean validateUserToken(String uid, String rawToken,
			int validityMinutes) {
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
				log.info("  Token Validity              : " + validityMinutes + " minutes");
				
				// a negative validity skips the expiry check
				if (validityMinutes >= 0) {
					Date currentDateTime = Calendar.getInstance().getTime();
					Calendar calExpiryDate = Calendar.getInstance();
					calExpiryDate.setTime(existingUserToken.getCreateDate());
					calExpiryDate.add(Calendar.MINUTE, validityMinutes);
							
					log.info("  Current Date-Time           : " + currentDateTime);
					log.info("  Expiry Date-Time (excluding): "	+ calExpiryDate.getTime());
					log.info("  Token Create Date-Time      : "	+ existingUserToken.getCreateDate());

					boolean validTokenExpiry = false;
					
					if (currentDateTime.before(calExpiryDate.getTime())) {
						validTokenExpiry = true;
						log.info("  - Valid Token Date-Time.");
					} else
						log.info("  - EXPIRED Token!");
					
					// With validityMinutes 0 the expiry equals the creation time, so any token
					// reads as expired.
					valid = valid && validTokenExpiry;
				}
				
				boolean validToken = false;
				String expectedHashedToken = existingUserToken.getToken();
				
				if (PasswordUtil.matchesBCryptPassword(rawToken, expectedHashedToken)) {
					validToken = true;
					log.info("  - VALID Token.");
				}
				else
					log.info("  - INVALID Token!");
				
				boolean validActiveFlag = existingUserToken.isActive();
				if (validActiveFlag)
					log.info("  - ACTIVE Token.");
				else
					log.info("  - INACTIVE Token!");
				
				// Here valid already holds the expiry result when that check ran, or true when it
				// was skipped.
				valid = valid && validToken && validActiveFlag;
			}
		}
		
		log.info("Validation Result: " + valid);
		log.info("----------------------------------------------------------");

		return valid;
	}
	
	@Override
	public String consumeUserToken(String signature) {
		String updatedUsername = null;
		// The check uses the configured validity; a failed check returns null and leaves the token
		// untouched.
		if (validateUserToken(signature)) {
			String uid = PasswordUtil.decodeSignatureUid(signature);
			
			log.info("Consuming UserToken, UID: " + uid);
			
			// Validation has just found this uid, so the lookup is expected to return the same
			// token.
			UserToken ut = userTokenRepository.findByUid(uid);
			ut.setActive(false);
			// Flushing writes the inactive flag at once, so a later check of the same signature
			// fails the active test until the token is reactivated.
			userTokenRepository.saveAndFlush(ut);
			
			updatedUsername = ut.getUsername();
		}
		
		return updatedUsername;
	}
		
	@Override
	public String extractUsernameBySignature(String signature) {
		// Only the uid part of the signature is used; the token is not matched and its expiry and
		// activity are not checked.
		String uid = PasswordUtil.decodeSignatureUid(signature);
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
		// A null token is ignored.
		if (userToken != null) {
			userTokenRepository.delete(userToken);
		}
	}

	@Override
	public UserToken activateUserToken(String signature) {
		// Reactivation needs only a matching uid; neither the raw token nor expiry is checked.
		String uid = PasswordUtil.decodeSignatureUid(signature);
		UserToken token = userTokenRepository.findByUid(uid);
		// A signature with no matching token gives null.
		if (token == null) return null;
		token.setActive(true);
		
		userTokenRepository.save(token);
	
		return token;
	}
	
	@Override
	public void removeUserToken(String signature) throws UserTokenNotFoundException {
		UserToken t = userTokenRepository.findByUid(PasswordUtil.decodeSignatureUid(signature));
		// Unlike the entity overload, an unknown uid here is an error rather than being ignored.
		if(t==null) throw new UserTokenNotFoundException();
		removeUserToken(t);
	}

}
