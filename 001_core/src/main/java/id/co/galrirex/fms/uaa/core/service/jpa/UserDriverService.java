/*
 * Service for user-to-driver links that lists them by one or many driver ids and reads driver data
 * for one id or a list of ids.
 */
package id.co.galrirex.fms.uaa.core.service.jpa;

import id.co.galrirex.fms.uaa.model.db.driver.UserDriver;
import id.co.galrirex.fms.uaa.model.redis.DriverData;
import id.co.galrirex.foundation.base.crud.services.BaseCRUDService;

import java.util.Collection;
import java.util.List;

/**
 * User Driver Service of JPA
 */
public interface UserDriverService extends BaseCRUDService<UserDriver, Long> {
	
	public List<UserDriver> selectByDriverId(String driverId);
	
	public List<UserDriver> selectByDriverIds(Collection<String> driverIds);
	
	/**
	 * Unlike the link lookups, the driver data lookups may throw any checked exception.
	 */
	public DriverData selectDriverById(String driverId) throws Exception;
	
	public List<DriverData> selectDriverByIds(List<String> driverIds) throws Exception;
}
