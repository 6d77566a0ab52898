/*
 * Stores user accounts keyed by a numeric id and finds a single account by its username or by its
 * email.
 */
package id.co.galrirex.fms.uaa.core.repository.jpa;

import id.co.galrirex.fms.uaa.model.db.user.UserAccount;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

/**
 * User Account Repository
 */
@Repository
public interface UserAccountRepository extends JpaRepository<UserAccount, Long>{
	
	public UserAccount findByUsername(String username);
	
	public UserAccount findByEmail(String email);
}
