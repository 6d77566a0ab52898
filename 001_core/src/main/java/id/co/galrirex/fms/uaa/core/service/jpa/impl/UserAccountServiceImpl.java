/*
 * Looks up user accounts by username or email for Spring Security and saves them through the
 * repository. Each lookup runs in a transaction and loads the user's authorities before returning,
 * so callers can read them after the session closes.
 */
package id.co.galrirex.fms.uaa.core.service.jpa.impl;

import id.co.galrirex.fms.uaa.core.repository.jpa.UserAccountRepository;
import id.co.galrirex.fms.uaa.core.service.jpa.UserAccountService;
import id.co.galrirex.fms.uaa.model.db.user.UserAccount;
import id.co.galrirex.foundation.base.crud.services.BaseCRUDServiceImpl;

import org.hibernate.Hibernate;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class UserAccountServiceImpl extends BaseCRUDServiceImpl<UserAccount, Long> implements UserAccountService, UserDetailsService {

	private UserAccountRepository repository;

	public UserAccountServiceImpl(UserAccountRepository repository) {
		super(UserAccount.class);
		this.repository = repository;
	}

	@Transactional
	@Override
	public UserDetails loadUserByUsername(String username) throws UsernameNotFoundException {
		UserDetails userDetails = repository.findByUsername(username);
		// A missing user comes back as null; no UsernameNotFoundException is thrown here.
		if (userDetails != null) Hibernate.initialize(userDetails.getAuthorities());
		return userDetails;
	}

	@Override
	@Transactional
	public UserDetails loadUserByEmail(String email) {
		// Same loading as the username lookup, keyed on email, and also null when nothing matches.
		UserDetails userDetails = repository.findByEmail(email);
		if (userDetails != null) Hibernate.initialize(userDetails.getAuthorities());
		return userDetails;
	}

	/**
	 * Insert and update share repository.save; the entity's id state decides between adding and
	 * merging.
	 */
	@Override
	public UserAccount doInsert(UserAccount obj) {
		return repository.save(obj);
	}

	@Override
	public UserAccount doUpdate(UserAccount obj) {
		return repository.save(obj);
	}
}
