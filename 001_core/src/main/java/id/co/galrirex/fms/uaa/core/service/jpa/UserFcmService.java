/*
 * Service over FCM token records. It finds them by a token list, by username, by user id with
 * device info, by several user ids, or by an exact user, token and device match.
 */
package id.co.galrirex.fms.uaa.core.service.jpa;

import id.co.galrirex.fms.uaa.model.db.user.UserFcm;
import id.co.galrirex.foundation.base.crud.services.BaseCRUDService;

import java.util.Collection;
import java.util.List;

/**
 * User Fcm Service
 */
public interface UserFcmService extends BaseCRUDService<UserFcm, Long> {

	List<UserFcm> findUserFcmByTokens(List<String> tokens);

	List<UserFcm> findUserFcmByUserUsername(String username);

	List<UserFcm> findUserFcmByUserIdAndDeviceInfo(Long userId, String deviceInfo);

	List<UserFcm> findUserFcmByUserIds(Collection<Long> userIds);
	
	/**
	 * Returns a single record rather than a list.
	 */
	UserFcm findUserFcmByUserIdAndFcmTokenAndDeviceInfo(Long userId, String fcmToken, String deviceInfo);
}
