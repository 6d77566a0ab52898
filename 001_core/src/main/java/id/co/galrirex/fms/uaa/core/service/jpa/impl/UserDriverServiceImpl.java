/*
 * Maps drivers to user link rows in the database and fetches driver details from FmsCoreService.
 * Link rows come from the repository by one driver id or a collection of them. DriverData lookups
 * by one or many ids go to FmsCoreService, whose failures surface as checked exceptions.
 */
package id.co.galrirex.fms.uaa.core.service.jpa.impl;

import id.co.galrirex.fms.uaa.core.repository.jpa.UserDriverRepository;
import id.co.galrirex.fms.uaa.core.service.jpa.UserDriverService;
import id.co.galrirex.fms.uaa.core.service.redis.FmsCoreService;
import id.co.galrirex.fms.uaa.model.db.driver.UserDriver;
import id.co.galrirex.fms.uaa.model.redis.DriverData;
import id.co.galrirex.foundation.base.crud.services.BaseCRUDServiceImpl;

import java.util.Collection;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class UserDriverServiceImpl extends BaseCRUDServiceImpl<UserDriver, Long> implements UserDriverService {

	private final UserDriverRepository repository;
	private final FmsCoreService fmsCoreService;

	public UserDriverServiceImpl(UserDriverRepository repository,
								 FmsCoreService fmsCoreService) {
		super(UserDriver.class);
		this.repository = repository;
		this.fmsCoreService = fmsCoreService;
	}

	@Override
	public List<UserDriver> selectByDriverId(String driverId) {
		return repository.findByDriverId(driverId);
	}

	/**
	 * One query for all driver ids; rows for different drivers come back in a single flat list.
	 */
	@Override
	public List<UserDriver> selectByDriverIds(Collection<String> driverIds) {
		return repository.findByDriverIdIn(driverIds);
	}

	@Override
	public DriverData selectDriverById(String driverId) throws Exception {
		return fmsCoreService.getDriverDetail(driverId);
	}

    @Override
    public List<DriverData> selectDriverByIds(List<String> ids) throws Exception {
        return fmsCoreService.getDriverDetails(ids);
    }
}
