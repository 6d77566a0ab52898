/*
 * Service for user accounts that is also a Spring Security UserDetailsService, so it supplies
 * login details by username.
 */
package id.co.galrirex.fms.uaa.core.service.jpa;

import id.co.galrirex.fms.uaa.model.db.user.UserAccount;
import id.co.galrirex.foundation.base.crud.services.BaseCRUDService;

import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;

/**
 * User Account Service 
 */
public interface UserAccountService extends BaseCRUDService<UserAccount, Long>, UserDetailsService{

	/**
	 * Loads login details from an email instead of a username.
	 */
	public UserDetails loadUserByEmail(String email);
}
