/*
 * Keeps account sessions in Redis keyed by a string id, with finders by token and by username,
 * plus the partial update from the custom interface.
 */
package id.co.galrirex.fms.uaa.core.repository.redis;

import id.co.galrirex.fms.uaa.model.redis.AccountSession;

import java.util.List;

import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

/**
 * Account Session Redis Repository
 */
@Repository
public interface AccountSessionRedisRepository extends CrudRepository<AccountSession, String>, AccountSessionRedisRepositoryCustom {
	
	public AccountSession findByToken(String token);
	
	/**
	 * Returns every session of a username as a list, since one user can hold several.
	 */
	public List<AccountSession> findByUsername(String username);
}
