/*
 * Stores user tokens keyed by a string id and finds one by username, uid or token value through
 * explicit JPQL queries. It is registered under the bean name userTokenRepository.
 */
package id.co.galrirex.fms.uaa.core.repository.jpa;

import id.co.galrirex.fms.uaa.model.db.email.UserToken;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * User Token Repository of JPA
 */
@Repository("userTokenRepository")
public interface UserTokenRepository extends JpaRepository<UserToken, String>{
	
	/**
	 * Returns one token or null; more than one row for the username makes the call fail rather
	 * than pick one.
	 */
	@Query("select t from UserToken t where t.username = :uname")
	public UserToken findByUsername(@Param(value="uname") String username);
	
	@Query("select t from UserToken t where t.uid = :uid")
	public UserToken findByUid(@Param(value="uid") String uid);

	@Query("select t from UserToken t where t.token = :token")
	public UserToken findByToken(@Param(value="token") String token);
}
