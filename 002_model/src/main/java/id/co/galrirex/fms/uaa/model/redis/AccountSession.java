/*
 * Holds one logged-in account's session as a Redis hash in the accountSession keyspace, expiring
 * 21600 seconds (six hours) after it is saved unless timeout is changed per instance. Roles, menu
 * permissions, the account wrapper and the tokenFcmList and deviceInfoList sets are stored
 * together. Spring Data Redis keeps secondary indexes on id, token and username, so a repository
 * can find a session by any of them.
 */
package id.co.galrirex.fms.uaa.model.redis;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.datatype.jsr310.ser.LocalDateTimeSerializer;

import id.co.galrirex.fms.uaa.model.auth.AccountWrapper;
import id.co.galrirex.fms.uaa.model.auth.MenuWrapper;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.experimental.FieldNameConstants;

import org.springframework.data.annotation.Id;
import org.springframework.data.redis.core.RedisHash;
import org.springframework.data.redis.core.TimeToLive;
import org.springframework.data.redis.core.index.Indexed;

@Getter
@Setter
@RedisHash(value = "accountSession", timeToLive = 21600)
@NoArgsConstructor
@AllArgsConstructor
@Builder
@FieldNameConstants
@EqualsAndHashCode
public class AccountSession implements Serializable {
	@TimeToLive(unit = TimeUnit.SECONDS)
	private Long timeout = 21600L;
	
	@Indexed
	@Id
	private String id = UUID.randomUUID().toString();
	
	private List<String> roles;
	
	private List<MenuWrapper> menuPermissionWrapper;
	
	/**
	 * Lombok's setter is suppressed here, so the hand-written setToken below is the only way to
	 * set the token.
	 */
	@Setter(value = AccessLevel.NONE)
	@Indexed
	private String token;
	
	@Indexed
	private String username;
	
	private AccountWrapper userAccount;
	
	private Set<String> tokenFcmList;
	
	private Set<String> deviceInfoList;
	
	@JsonSerialize(using = LocalDateTimeSerializer.class)
	@JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
	private LocalDateTime lastLogin;
	
	public void setToken(String token) {
		this.token = token;
	}
	
	@JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
	public void setLastLogin(LocalDateTime lastLogin) {
		this.lastLogin = lastLogin;
	}
	
	/**
	 * Leaves out tokenFcmList and deviceInfoList, so two sessions that print the same can still
	 * differ in those sets.
	 */
	@Override
	public String toString() {
		return "AccountSession{" +
				"timeout=" + timeout +
				", id='" + id + '\'' +
				", roles=" + roles +
				", menuPermissionWrapper=" + menuPermissionWrapper +
				", token='" + token + '\'' +
				", username='" + username + '\'' +
				", lastLogin=" + lastLogin +
				", userAccount=" + userAccount +
				'}';
	}
}
