/*
 * Stores user-to-driver links keyed by a numeric id and lists them by one driver id or by a
 * collection of driver ids.
 */
package id.co.galrirex.fms.uaa.core.repository.jpa;

import id.co.galrirex.fms.uaa.model.db.driver.UserDriver;

import java.util.Collection;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

/**
 * User Driver Repository of JPA
 */
@Repository
public interface UserDriverRepository extends JpaRepository<UserDriver, Long> {
	
	public List<UserDriver> findByDriverId(String driverId);
	
	/**
	 * Built as an IN clause: every link matching any of the given ids is returned.
	 */
	public List<UserDriver> findByDriverIdIn(Collection<String> driverIds);
}
