/*
 * Caches employee crew data in Redis under string ids and loads several entries at once from a
 * list of ids.
 */
package id.co.galrirex.fms.uaa.core.repository.redis;

import id.co.galrirex.fms.uaa.model.redis.EmployeeCrewData;

import java.util.List;

import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

/**
 * Employee Crew Redis Repository
 */
@Repository
public interface EmployeeCrewRedisRepository extends CrudRepository<EmployeeCrewData, String> {

	public List<EmployeeCrewData> findByIdIn(List<String> ids);
}
