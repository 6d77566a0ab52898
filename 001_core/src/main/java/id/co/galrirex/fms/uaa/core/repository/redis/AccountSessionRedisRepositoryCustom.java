/*
 * Declares a partial update of a single account session field.
 */
package id.co.galrirex.fms.uaa.core.repository.redis;

import id.co.galrirex.fms.uaa.model.redis.AccountSession;

/**
 * Account Session Redis Repository Custom
 */
public interface AccountSessionRedisRepositoryCustom {
	
	/**
	 * Sets one property by key on the session with that id and returns the session.
	 */
	AccountSession partialUpdate(Object id, String key, Object value);
}
