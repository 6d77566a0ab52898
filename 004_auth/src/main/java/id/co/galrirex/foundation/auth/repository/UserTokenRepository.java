/*
 * Spring Data repository for UserToken entities with a String id, giving JPQL lookups by username,
 * uid and stored token value. Each lookup returns a single entity, or null when none matches.
 */
package id.co.galrirex.foundation.auth.repository;

import id.co.galrirex.foundation.auth.model.UserToken;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository("userTokenRepository")
public interface UserTokenRepository extends JpaRepository<UserToken, String> {

	@Query("select t from UserToken t where t.username = :uname")
	UserToken findByUsername(@Param("uname")String uname);
	
	@Query("select t from UserToken t where t.uid = :uid")
	UserToken findByUid(@Param("uid")String uid);
	
	/**
	 * The token column holds the BCrypt hash written at creation, so this matches a stored hash,
	 * not a raw token.
	 */
	@Query("select t from UserToken t where t.token = :token")
	UserToken findByToken(@Param("token")String token);
}
