/*
 * Stores user-to-crew links keyed by a numeric id and lists them by the linked user's id or by
 * crew id.
 */
package id.co.galrirex.fms.uaa.core.repository.jpa;

import id.co.galrirex.fms.uaa.model.db.crew.UserCrew;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * User Crew Repository of JPA
 */
@Repository
public interface UserCrewRepository extends JpaRepository<UserCrew, Long>{

	/**
	 * Navigates the user association, so only links whose user id equals the argument are
	 * returned, as an empty list when none match.
	 */
	@Query("select crw from UserCrew crw where crw.user.id = :userId")
	public List<UserCrew> findByUserId(@Param(value="userId") Long userId);
	
	public List<UserCrew> findByCrewId(String crewId);
}
