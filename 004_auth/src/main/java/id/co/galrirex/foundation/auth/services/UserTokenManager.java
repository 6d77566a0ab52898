package id.co.galrirex.foundation.auth.services;

import id.co.galrirex.foundation.auth.exception.UserTokenNotFoundException;
import id.co.galrirex.foundation.auth.model.UserToken;
import id.co.galrirex.foundation.base.crud.services.BaseCRUDService;

public interface UserTokenManager extends BaseCRUDService<UserToken, String> {

	/**
	 * fetch user token data from DB using user name
	 * @param uname
	 * @return
	 */
	UserToken getUserTokenByUsername(String uname);
	
	/**
	 * fetch user token data from DB using token
	 * @param token
	 * @return
	 */
	UserToken getUserTokenByToken(String token);
	
	/**
	 * generate user token, replacing any existing token of the user
	 * 
	 * @param username
	 * @return signature of the new token
	 */
	String createUserToken(String username);
	
	/**
	 * Validate User token. Validity checks: 
	 * <li>Check token expiry using the configured token validity minutes
	 * <li>Validate token text against the hashed value from DB
	 * <li>Token should be active
	 * NOTE: Signature is automatically unwrapped
	 * @param signature
	 * @return true if valid, false otherwise 
	 */
	boolean validateUserToken(String signature);
	
	/**
	 * Validate user token by entering configurable validity minutes (negative means never expired)
	 * @param signature
	 * @param validityMinutes
	 * @return
	 */
	boolean validateUserToken(String signature, int validityMinutes);
	
	/**
	 * Validate user token by UID and raw token with given validity minutes (negative means never expired)
	 * @param uid
	 * @param rawToken
	 * @param expiredTime
	 * @return
	 */
	boolean validateUserToken(String uid, String rawToken, int expiredTime);
	
	/**
	 * Validate user token by UID and raw token using the configured validity minutes
	 * @param uid
	 * @param rawToken
	 * @return
	 */
	boolean validateUserToken(String uid, String rawToken);
	
	/**
	 * This method will validates User Token by signature and deactivates the Token.
	 * If valid, the username will be returned.
	 * Null will be returned if the validation FAILED.
	 * @param signature
	 * @return
	 */
	String consumeUserToken(String signature);
	
	/**
	 * return username by resolving UID of the UserToken found by mapping the signature
	 * @param signature
	 * @return
	 */
	String extractUsernameBySignature(String signature);
	
	/**
	 * Deletes the given token; a null argument does nothing.
	 */
	void removeUserToken(UserToken userToken);
	
	/**
	 * Resolves the token by the UID inside the signature and throws when no row matches.
	 */
	void removeUserToken(String signature) throws UserTokenNotFoundException;
	
	/**
	 * activate user token based on input signature
	 * @param signature
	 * @return
	 */
	UserToken activateUserToken(String signature);
}
