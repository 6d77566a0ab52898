/*
 * Service for user tokens. It creates a token for a username, looks tokens up, validates them with
 * or without a username and expiry, consumes, activates or removes them, and extracts a username
 * from a signature.
 */
package id.co.galrirex.fms.uaa.core.service.jpa;

import id.co.galrirex.fms.uaa.model.db.email.UserToken;
import id.co.galrirex.foundation.base.crud.services.BaseCRUDService;

/**
 * User Token Service
 */
public interface UserTokenService extends BaseCRUDService<UserToken, String>{
	
	public UserToken getUserTokenByUsername(String uname);
	
	public UserToken getUserTokenByToken(String token);
	
	public String createUserToken(final String username);

	public boolean validateUserToken(String token);

	/**
	 * The four validateUserToken overloads combine an optional username with an optional int
	 * expiry, and each returns only true or false.
	 */
	public boolean validateUserToken(String token, int expiry);

	public boolean validateUserToken(String token, String username, int expiry);

	public boolean validateUserToken(String token, String username);

	public String consumeUserToken(String token);
	
	public String extractUsernameBySignature(String signature);

	public void removeUserToken(UserToken usertoken);
	
	/**
	 * Removal by token string may throw any checked exception; removal by entity declares none.
	 */
	public void removeUserToken(String token) throws Exception;
	
	public UserToken activateUserToken(String token);
}
