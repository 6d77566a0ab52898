/*
 * Queries UserFcm rows by token list, owner username, user id with device info, and collections of
 * user ids; each method is a single repository call with no added logic.
 */
package id.co.galrirex.fms.uaa.core.service.jpa.impl;

import id.co.galrirex.fms.uaa.core.repository.jpa.UserFcmRepository;
import id.co.galrirex.fms.uaa.core.service.jpa.UserFcmService;
import id.co.galrirex.fms.uaa.model.db.user.UserFcm;
import id.co.galrirex.foundation.base.crud.services.BaseCRUDServiceImpl;

import java.util.Collection;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class UserFcmServiceImpl extends BaseCRUDServiceImpl<UserFcm, Long> implements UserFcmService {

	private UserFcmRepository repository;

	public UserFcmServiceImpl(UserFcmRepository repository) {
		super(UserFcm.class);
		this.repository = repository;
	}

	@Override
	public List<UserFcm> findUserFcmByTokens(List<String> tokens) {
		return repository.findByTokenIn(tokens);
	}

	@Override
	public List<UserFcm> findUserFcmByUserUsername(String username) {
		return repository.findByUserUsername(username);
	}

	/**
	 * The only lookup returning one row rather than a list; user id, token and device info must
	 * all match together.
	 */
	@Override
	public UserFcm findUserFcmByUserIdAndFcmTokenAndDeviceInfo(Long userId, String token, String deviceInfo) {
		return repository.findByUserIdAndTokenAndDeviceInfo(userId, token, deviceInfo);
	}

	@Override
	public List<UserFcm> findUserFcmByUserIdAndDeviceInfo(Long userId, String deviceInfo) {
		return repository.findByUserIdAndDeviceInfo(userId, deviceInfo);
	}

	/**
	 * Fetches rows for many users in one query, returned as one flat list.
	 */
	@Override
	public List<UserFcm> findUserFcmByUserIds(Collection<Long> userIds) {
		return repository.findByUserIdIn(userIds);
	}
}
