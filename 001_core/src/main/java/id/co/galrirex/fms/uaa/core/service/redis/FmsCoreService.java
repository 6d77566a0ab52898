/*
 * Fetches crew and driver records from a remote core service through a Feign client and keeps crew
 * records cached in Redis. Each remote call is authorised by a short-lived session:
 * getTemporalSession signs a JWT and stores a matching admin AccountSession in Redis. The token is
 * then sent in the configured header as a Bearer value. clearTemporalSession removes that session
 * in a finally block, whether the call succeeds or fails. The list helpers send the request a
 * second time for all records when the first response reports more than one page.
 */
package id.co.galrirex.fms.uaa.core.service.redis;

import feign.FeignException;

import id.co.galrirex.fms.uaa.core.repository.redis.AccountSessionRedisRepository;
import id.co.galrirex.fms.uaa.core.repository.redis.EmployeeCrewRedisRepository;
import id.co.galrirex.fms.uaa.core.service.feign.FmsCoreFeignClient;
import id.co.galrirex.fms.uaa.core.utils.JwtTokenUtils;
import id.co.galrirex.fms.uaa.model.auth.AccountWrapper;
import id.co.galrirex.fms.uaa.model.db.user.RoleAccount;
import id.co.galrirex.fms.uaa.model.redis.AccountSession;
import id.co.galrirex.fms.uaa.model.redis.DriverData;
import id.co.galrirex.fms.uaa.model.redis.EmployeeCrewData;
import id.co.galrirex.foundation.base.wrapper.model.Pagination;
import id.co.galrirex.foundation.base.wrapper.model.Parameter;
import id.co.galrirex.foundation.base.wrapper.model.Request;
import id.co.galrirex.foundation.base.wrapper.model.ResponseList;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpHeaders;
import org.springframework.security.core.userdetails.User;
import org.springframework.stereotype.Service;

@Service
public class FmsCoreService {
    /**
     * The success code is compared with equals against the response's status code string.
     */
    public static final String OK ="200";
    
    /**
     * Name of the HTTP header that carries the Bearer token, read from the jwt.header property.
     */
    @Value("${jwt.header}")
    private String header;

    private final EmployeeCrewRedisRepository employeeCrewRedisRepository;
    
    private final FmsCoreFeignClient fmsCoreFeignClient;

    private final AccountSessionRedisRepository accountSessionRedisRepository;
    
    public FmsCoreService(EmployeeCrewRedisRepository employeeCrewRedisRepository, FmsCoreFeignClient fmsCoreFeignClient, AccountSessionRedisRepository accountSessionRedisRepository){
    	this.employeeCrewRedisRepository = employeeCrewRedisRepository;
    	this.fmsCoreFeignClient = fmsCoreFeignClient;
    	this.accountSessionRedisRepository = accountSessionRedisRepository;
    }
    
    /**
     * Replaces the Redis crew cache with the remote crew list. Old entries are deleted only after
     * a 200 response with a non-empty result. A failed or empty fetch therefore leaves the
     * existing cache in place and throws instead.
     */
    public void populateCrewData() throws Exception{
		String token = getTemporalSession();
		
		HttpHeaders headers = new HttpHeaders();
		headers.set("user-agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/54.0.2840.99 Safari/537.36");
		headers.set(header, "Bearer " + token);
		
		try {
			ResponseList<EmployeeCrewData> resp = fmsCoreFeignClient.getAll(headers);
			if (OK.equals(resp.getStatus().getResponseCode()) && !resp.getResult().isEmpty()) {
				if (employeeCrewRedisRepository.count() > 0) employeeCrewRedisRepository.deleteAll();
				employeeCrewRedisRepository.saveAll(resp.getResult());
			} else {
				throw new Exception("Crew api response is empty or error.");
			}
		} catch (FeignException fe) {
			// Feign errors are printed and rethrown unchanged, and the finally block still removes
			// the temporary session.
			fe.printStackTrace();
			throw fe;
		} finally {
			clearTemporalSession(token);
		}
	}
    
    /**
     * Reads only from the Redis cache filled by populateCrewData; it makes no remote call. A null
     * id list returns every cached record, while a non-null list, even an empty one, goes to
     * findByIdIn.
     */
    public List<EmployeeCrewData> getCrewList(List<String> ids){
    	if (ids != null) {
    		return employeeCrewRedisRepository.findByIdIn(ids);
    	}
    	List<EmployeeCrewData> list = new ArrayList<>();
    	employeeCrewRedisRepository.findAll().forEach(list::add);
    	return list;
    }
    
    /**
     * Asks the remote service for one crew member using an id filter with page 1 and limit 100.
     * Returns the first match, or null when there is none.
     */
    public EmployeeCrewData getCrewDetail(String id) throws Exception{
    	String token = getTemporalSession();
    	
    	Request req = new Request();
    	Pagination page = new Pagination();
    	page.setPage(1l);
		page.setLimit(100l);
		Parameter param = Parameter.create().addFilter("id", id);
		param.setColumns(new ArrayList<String>());
		req.setPaging(page);
    	req.setParameter(param);
    	
    	HttpHeaders headers = new HttpHeaders();
		headers.set("user-agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/54.0.2840.99 Safari/537.36");
		headers.set(header, "Bearer " + token);
		
		List<EmployeeCrewData> result;
		// The session is cleared even when the lookup throws, so an error does not leave a
		// temporary session behind.
		try {
			result = getCrewDetails(headers, req);
		} finally {
			clearTemporalSession(token);
		}
    	return (result.size() > 0) ? result.get(0) : null;
    }
    
    /**
     * Works the same way as getCrewDetail, but filters on a list of ids and returns every match.
     */
    public List<EmployeeCrewData> getCrewDetails(List<String> ids) throws Exception {
    	String token = getTemporalSession();
    	
    	Request req = new Request();
    	Pagination page = new Pagination();
    	page.setPage(1l);
		page.setLimit(100l);
		Parameter param = Parameter.create().addFilter("id", ids);
		param.setColumns(new ArrayList<String>());
		req.setPaging(page);
    	req.setParameter(param);
    	
    	HttpHeaders headers = new HttpHeaders();
		headers.set("user-agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/54.0.2840.99 Safari/537.36");
		headers.set(header, "Bearer " + token);
		
		List<EmployeeCrewData> result;
		try {
			result = getCrewDetails(headers, req);
		} finally {
			clearTemporalSession(token);
		}
    	return result;
    }
    
    /**
     * Throws when the status is not 200. When the first page is not the whole result, the request
     * is sent again. For example, limit 100 with totalRecord 250 reports totalPage 3, so it is
     * resent with a fresh Pagination whose limit is 250 and one response holds all records. This
     * replaces the paging on the caller's Request object.
     */
    public List<EmployeeCrewData> getCrewDetails(HttpHeaders headers, Request req) throws Exception {
    	try {
			ResponseList<EmployeeCrewData> resp = fmsCoreFeignClient.postRetrieve(headers, req);
			if (!OK.equals(resp.getStatus().getResponseCode())) {
				throw new Exception("Error retrieving crew data.");
			}
			if (resp.getPaging().getTotalPage() > 1) {
				Pagination paging = new Pagination();
				paging.setLimit(resp.getPaging().getTotalRecord());
				req.setPaging(paging);
				resp = fmsCoreFeignClient.postRetrieve(headers, req);
			}
			return resp.getResult();
		} catch (FeignException fe) {
			fe.printStackTrace();
			throw fe;
		}
    }
    
    /**
     * Mirrors getCrewDetail against the driver endpoint, filtering on the uuid field instead of
     * id.
     */
    public DriverData getDriverDetail(String id) throws Exception{
    	String token = getTemporalSession();
    	
    	Request req = new Request();
    	Pagination page = new Pagination();
    	page.setPage(1l);
		page.setLimit(100l);
		Parameter param = Parameter.create().addFilter("uuid", id);
		param.setColumns(new ArrayList<String>());
		req.setPaging(page);
    	req.setParameter(param);
    	
    	HttpHeaders headers = new HttpHeaders();
		headers.set("user-agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/54.0.2840.99 Safari/537.36");
		headers.set(header, "Bearer " + token);
		
		List<DriverData> result;
		try {
			result = getDriverDetails(headers, req);
		} finally {
			clearTemporalSession(token);
		}
    	return (result.size() > 0) ? result.get(0) : null;
    }
    
    public List<DriverData> getDriverDetails(List<String> ids) throws Exception {
    	String token = getTemporalSession();
    	
    	Request req = new Request();
    	Pagination page = new Pagination();
    	page.setPage(1l);
		page.setLimit(100l);
		Parameter param = Parameter.create().addFilter("uuid", ids);
		param.setColumns(new ArrayList<String>());
		req.setPaging(page);
    	req.setParameter(param);
    	
    	HttpHeaders headers = new HttpHeaders();
		headers.set("user-agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/54.0.2840.99 Safari/537.36");
		headers.set(header, "Bearer " + token);
		
		List<DriverData> result;
		try {
			result = getDriverDetails(headers, req);
		} finally {
			clearTemporalSession(token);
		}
    	return result;
    }
    
    /**
     * Mirrors the crew version for drivers. A non-200 status throws, and more than one page
     * triggers a second call with the limit raised to totalRecord.
     */
    public List<DriverData> getDriverDetails(HttpHeaders headers, Request req) throws Exception {
        try{
            ResponseList<DriverData> resp = fmsCoreFeignClient.postRetrieveDriver(headers, req);
            if(!OK.equals(resp.getStatus().getResponseCode())){
                throw new Exception("Error retrieving driver data.");
            }
            if(resp.getPaging().getTotalPage() > 1){
                Pagination paging = new Pagination();
                paging.setLimit(resp.getPaging().getTotalRecord());
                req.setPaging(paging);
                resp = fmsCoreFeignClient.postRetrieveDriver(headers, req);
            }
            return resp.getResult();
        } catch (FeignException fe) {
            fe.printStackTrace();
            throw fe;
        }
    }
    
    /**
     * Builds a session that can be found in Redis by its token. The JWT is signed for a fixed
     * username with no authorities, while the stored AccountSession and its AccountWrapper carry
     * the admin role. The returned token must later be passed to clearTemporalSession.
     */
    private String getTemporalSession() throws Exception {
		//create temporal session
		final String token = JwtTokenUtils.generateToken(new User("demoUser", "", new HashSet<>()));
		AccountSession as = new AccountSession();
		List<String> roles = new ArrayList<>();
		roles.add(RoleAccount.ADMIN_ROLE);
		as.setRoles(roles);
		as.setUsername("demoUser");
		as.setToken(token);
		AccountWrapper aw = new AccountWrapper();
		aw.setUsername("demoUser");
		aw.setRoleCodes(as.getRoles());
		as.setUserAccount(aw);
		accountSessionRedisRepository.save(as);
		
		return token;
    }
    
    /**
     * Looks the session up by token; one already gone (expired) is left alone.
     */
    private void clearTemporalSession(String token) {
    	//remove temporal session from redis
		AccountSession as = accountSessionRedisRepository.findByToken(token);
		// A null lookup is skipped, so once the session has been deleted, a repeated call with the
		// same token does nothing.
		if (as != null) accountSessionRedisRepository.delete(as);
    }
}
