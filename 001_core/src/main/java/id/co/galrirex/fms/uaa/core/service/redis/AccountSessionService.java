/*
 * Wraps the Redis repository of account sessions and exposes lookup, save, delete and partial
 * update by plain delegation. The batch methods copy the repository's Iterable into a new
 * ArrayList so callers always get a List, and a null Iterable gives an empty list. Lookups by id
 * return null instead of an Optional when no session is stored.
 */
package id.co.galrirex.fms.uaa.core.service.redis;

import id.co.galrirex.fms.uaa.core.repository.redis.AccountSessionRedisRepository;
import id.co.galrirex.fms.uaa.model.redis.AccountSession;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AccountSessionService {

    private AccountSessionRedisRepository accountSessionRedisRepository;

    @Autowired
    public AccountSessionService(AccountSessionRedisRepository accountSessionRedisRepository) {
        this.accountSessionRedisRepository = accountSessionRedisRepository;
    }

    /**
     * Returns null when no session is stored under the id. This behaves exactly like findById
     * below.
     */
    public AccountSession selectDetail(String req) {
        return accountSessionRedisRepository.findById(req).orElse(null);
    }

    public List<AccountSession> selectDetails(List<String> req) {
        List<AccountSession> children = new ArrayList<>();
        Iterable<AccountSession> iterable = accountSessionRedisRepository.findAllById(req);
        if (iterable != null) {
            iterable.iterator().forEachRemaining(children::add);
        }
        return children;
    }

    public AccountSession findById(String req) {
        return accountSessionRedisRepository.findById(req).orElse(null);
    }

    /**
     * insert and update both call save, which writes the whole object under its id. Saving a
     * session whose id is already stored overwrites it rather than failing.
     */
    public AccountSession insert(AccountSession req) {
        return accountSessionRedisRepository.save(req);
    }

    /**
     * The returned list holds what saveAll gave back, in the order the repository iterates them.
     */
    public List<AccountSession> inserts(List<AccountSession> req) {
        List<AccountSession> children = new ArrayList<>();
        Iterable<AccountSession> iterable = accountSessionRedisRepository.saveAll(req);
        if (iterable != null) {
            iterable.iterator().forEachRemaining(children::add);
        }
        return children;
    }

    public AccountSession update(AccountSession req) {
        return accountSessionRedisRepository.save(req);
    }

    public List<AccountSession> updates(List<AccountSession> req) {
        List<AccountSession> children = new ArrayList<>();
        Iterable<AccountSession> iterable = accountSessionRedisRepository.saveAll(req);
        if (iterable != null) {
            iterable.iterator().forEachRemaining(children::add);
        }
        return children;
    }

    public void delete(AccountSession req) {
        accountSessionRedisRepository.delete(req);
    }

    public void delete(String req) {
        accountSessionRedisRepository.deleteById(req);
    }

    /**
     * Deletes each given session object. Use delete(String) to remove a session by id alone.
     */
    public void deletes(List<AccountSession> req) {
        accountSessionRedisRepository.deleteAll(req);
    }
    
    public AccountSession findByToken(String token) {
        return accountSessionRedisRepository.findByToken(token);
    }
    
    public List<AccountSession> findByUsername(String username) {
        return accountSessionRedisRepository.findByUsername(username);
    }
    
    /**
     * Changes a single field of a stored session through partialUpdate instead of rewriting the
     * whole object. The id, key and value are passed through unchanged.
     */
    public AccountSession updateParsial(Object id, String key, Object value) {
		return accountSessionRedisRepository.partialUpdate(id, key, value);
    }
    
    /**
     * Loads every stored session into memory, so the cost grows with the number of live sessions.
     */
    public List<AccountSession> getAllSessons() {
    	List<AccountSession> input = new ArrayList<AccountSession>();
    	accountSessionRedisRepository.findAll().forEach(input::add);
        return input;
    }
}
