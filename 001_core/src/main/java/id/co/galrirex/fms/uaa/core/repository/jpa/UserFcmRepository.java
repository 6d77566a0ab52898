/*
 * Stores FCM token records keyed by a numeric id, with derived finders by a token list, by the
 * owning user's username or id, by device info and by sets of user ids.
 */
package id.co.galrirex.fms.uaa.core.repository.jpa;

import id.co.galrirex.fms.uaa.model.db.user.UserFcm;

import java.util.Collection;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

/**
 * User Fcm Repository
 */
@Repository
public interface UserFcmRepository extends JpaRepository<UserFcm, Long> {

	List<UserFcm> findByTokenIn(List<String> tokens);

	List<UserFcm> findByUserUsername(String username);

	List<UserFcm> findByUserId(Long userId);
	
	List<UserFcm> findByUserIdAndDeviceInfo(Long userId, String deviceInfo);

	List<UserFcm> findByUserIdIn(Collection<Long> userIds);
	
	/**
	 * Single-result finder: returns null when no record matches all three values.
	 */
	UserFcm findByUserIdAndTokenAndDeviceInfo(Long userId, String token, String deviceInfo);
}
