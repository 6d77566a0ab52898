/*
 * Links users to crews in the database and fetches crew details from FmsCoreService. Crew
 * membership comes from UserCrew rows through the repositories. Employee crew data, single or in
 * bulk, and the populate step are passed straight to FmsCoreService.
 */
package id.co.galrirex.fms.uaa.core.service.jpa.impl;

import id.co.galrirex.fms.uaa.core.repository.jpa.UserAccountRepository;
import id.co.galrirex.fms.uaa.core.repository.jpa.UserCrewRepository;
import id.co.galrirex.fms.uaa.core.service.jpa.UserCrewService;
import id.co.galrirex.fms.uaa.core.service.redis.FmsCoreService;
import id.co.galrirex.fms.uaa.model.db.crew.UserCrew;
import id.co.galrirex.fms.uaa.model.db.user.UserAccount;
import id.co.galrirex.fms.uaa.model.redis.EmployeeCrewData;
import id.co.galrirex.foundation.base.crud.services.BaseCRUDServiceImpl;

import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class UserCrewServiceImpl extends BaseCRUDServiceImpl<UserCrew, Long> implements UserCrewService {

	private static final Logger log = LoggerFactory.getLogger(UserCrewServiceImpl.class);

	private final UserCrewRepository repository;
	private final UserAccountRepository userAccountRepository;
	private final FmsCoreService fmsCoreService;

	public UserCrewServiceImpl(UserCrewRepository repository, UserAccountRepository userAccountRepository,
							   FmsCoreService fmsCoreService) {
		super(UserCrew.class);
		this.repository = repository;
		this.userAccountRepository = userAccountRepository;
		this.fmsCoreService = fmsCoreService;
	}

	@Override
	public List<UserCrew> selectUserCrewByCrewId(String crewId) {
		return repository.findByCrewId(crewId);
	}

	@Override
	public List<UserCrew> selectByUserId(Long userId) {
		return repository.findByUserId(userId);
	}

    /**
     * Resolves a crew to its accounts in two queries. findAllById returns no entry for an id that
     * has no account row, and does not promise the order of the link rows. An unknown crew gives
     * an empty list.
     */
    @Override
    public List<UserAccount> selectUsersByCrewId(String crewId) {
        List<UserCrew> userCrews = repository.findByCrewId(crewId);
        List<Long> userIds = userCrews.stream().map(UserCrew::getUserId).collect(Collectors.toList());
        return userAccountRepository.findAllById(userIds);
    }

    @Override
	public EmployeeCrewData getCrewDataById(String crewId) throws Exception {
		return fmsCoreService.getCrewDetail(crewId);
	}

	@Override
	public List<EmployeeCrewData> getAllCrewData(List<String> ids) {
		return fmsCoreService.getCrewList(ids);
	}

	/**
	 * Passes null as the id list; what null selects is decided inside FmsCoreService.
	 */
	@Override
	public List<EmployeeCrewData> getAllCrewData() {
		return fmsCoreService.getCrewList(null);
	}

	/**
	 * Delegates wholly to FmsCoreService; nothing here reads or writes the UserCrew table.
	 */
	@Override
	public void populateCrewData() throws Exception {
		fmsCoreService.populateCrewData();
	}

    @Override
	public List<EmployeeCrewData> getCrewDataByIds(List<String> ids) throws Exception {
		return fmsCoreService.getCrewDetails(ids);
	}
}
