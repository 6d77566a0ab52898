package id.co.galrirex.fms.uaa.core.repository.redis;

import id.co.galrirex.fms.uaa.model.redis.AccountSession;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.PartialUpdate;
import org.springframework.data.redis.core.RedisKeyValueTemplate;

/**
 * Account Session Redis Repository Custom
 */
public class AccountSessionRedisRepositoryCustomImpl implements AccountSessionRedisRepositoryCustom {
	@Autowired
	private RedisKeyValueTemplate redisKeyValueTemplate;

	@Override
	public AccountSession partialUpdate(Object id, String key, Object value) {
		// A PartialUpdate targets the existing hash by id, so other stored fields keep their
		// values.
		PartialUpdate<AccountSession> entity = new PartialUpdate<AccountSession>(id, AccountSession.class);
		entity.set(key, value);
		// The template applies the change in Redis; the updated entity is read back from it.
		redisKeyValueTemplate.update(entity);
		return redisKeyValueTemplate.findById(id, AccountSession.class).orElse(null);
	}
}
