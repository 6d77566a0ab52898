/*
 * Service for user-to-crew links. It lists links by user or crew id, resolves the user accounts of
 * a crew, and reads employee crew data for one id, for an id list or in bulk.
 */
package id.co.galrirex.fms.uaa.core.service.jpa;

import id.co.galrirex.fms.uaa.model.db.crew.UserCrew;
import id.co.galrirex.fms.uaa.model.db.user.UserAccount;
import id.co.galrirex.fms.uaa.model.redis.EmployeeCrewData;
import id.co.galrirex.foundation.base.crud.services.BaseCRUDService;

import java.util.List;

/**
 * User Crew Service
 */
public interface UserCrewService extends BaseCRUDService<UserCrew, Long>{

	public List<UserCrew> selectByUserId(Long userId);
	
	public List<UserAccount> selectUsersByCrewId(String crewId);
	
	public List<UserCrew> selectUserCrewByCrewId(String crewId);
	
	public void populateCrewData() throws Exception;
    public EmployeeCrewData getCrewDataById(String id) throws Exception;
    public List<EmployeeCrewData> getCrewDataByIds(List<String> ids) throws Exception;
    /**
     * The getAllCrewData overloads take an id list or no argument, and unlike the by-id lookups
     * neither declares a checked exception.
     */
    public List<EmployeeCrewData> getAllCrewData(List<String> ids);
    public List<EmployeeCrewData> getAllCrewData();
}
