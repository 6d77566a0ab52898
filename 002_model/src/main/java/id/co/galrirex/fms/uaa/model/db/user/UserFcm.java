/*
 * Persists a token per row of user_fcm, tied to its owning UserAccount, together with device
 * details, last login time and an active flag. The user link is hidden from JSON; instead the
 * transient userAccountId is filled after each load and emitted as "userId". The four-argument
 * constructor suits new records: it leaves id for generation, isActive at true and userId null
 * until the row is loaded again.
 */
package id.co.galrirex.fms.uaa.model.db.user;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.datatype.jsr310.ser.LocalDateTimeSerializer;

import id.co.galrirex.fms.uaa.model.CommonModel;

import java.time.LocalDateTime;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.PostLoad;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.validation.constraints.NotEmpty;

import org.hibernate.annotations.Type;

@Entity
@Table(name = "user_fcm")
public class UserFcm extends CommonModel<Long>{

    public UserFcm(UserAccount user, @NotEmpty(message = "Token field is mandatory.") String token, String deviceInfo, LocalDateTime lastLogin) {
        this.user = user;
        this.token = token;
        this.deviceInfo = deviceInfo;
        this.lastLogin = lastLogin;
    }

    @Override
    public Long getId() {
        return this.id;
    }

    @Override
    public void setId(Long key) {
        this.id=key;
    }
    // Exposes the owning user's id as "userId" after the entity is loaded
    @PostLoad
    private void injectUserId() {
        // Runs after Hibernate loads the row; the user_id join is not nullable, so user is
        // present, and its id is copied because the user field itself is ignored by JSON.
        this.userAccountId = this.user.getId();
    }
    /**
     * AUTO leaves the key generation strategy to the JPA provider.
     */
    @JsonProperty
    @Id
    @Column(name = "id")
    @GeneratedValue(strategy=GenerationType.AUTO)
    private Long id;

    /**
     * A UserFcm cannot be stored without an owning user, since the join column rejects null.
     */
    @JsonIgnore
    @ManyToOne
    @JoinColumn(name = "user_id", nullable = false)
    private UserAccount user;

    @JsonProperty
    @Column(name = "token_fcm", length = 255)
    @NotEmpty(message = "Token field is mandatory.")
    private String token;
    @JsonProperty
    @Column(name = "device_info")
    private String deviceInfo;
    /**
     * Written with seconds precision, no fractional part and no zone; setLastLogin carries the
     * same pattern so input must match it.
     */
    @JsonProperty
    @JsonSerialize(using = LocalDateTimeSerializer.class)
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @Column(name = "last_login")
    private LocalDateTime lastLogin;
    /**
     * Stored as a Y/N character; defaults to true, so new tokens start active.
     */
    @JsonProperty
    @Type(type = "yes_no")
    @Column(name = "is_active")
    private boolean isActive=true;
    /**
     * Not a column; set only by injectUserId after a load or by the full constructor, so freshly
     * built entities report userId as null.
     */
    @JsonProperty("userId")
    @Transient
    private Long userAccountId;
    public UserFcm() {
    }
    /**
     * Sets every field directly, including userAccountId, which is taken as given rather than read
     * from user.
     */
    public UserFcm(final Long id,final UserAccount user,final String token,final String deviceInfo,final LocalDateTime lastLogin,final boolean isActive,final Long userAccountId) {
        this.id=id;this.user=user;this.token=token;this.deviceInfo=deviceInfo;this.lastLogin=lastLogin;this.isActive=isActive;this.userAccountId=userAccountId; }
    public UserAccount getUser(){
        return user;
    }
    public String getToken(){
        return token;
    }
    public String getDeviceInfo(){
        return deviceInfo;
    }
    public LocalDateTime getLastLogin(){
        return lastLogin;
    }
    public boolean isActive(){
        return isActive;
    }
    public Long getUserAccountId(){
        return userAccountId;
    }
    @JsonIgnore
    public void setUser(final UserAccount user){
        this.user=user;
    }
    @JsonProperty
    public void setToken(final String token){
        this.token=token;
    }
    @JsonProperty
    public void setDeviceInfo(final String deviceInfo){
        this.deviceInfo=deviceInfo;
    }
    @JsonProperty
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    public void setLastLogin(final LocalDateTime lastLogin){
        this.lastLogin=lastLogin;
    }
    @JsonProperty
    public void setActive(final boolean isActive){
        this.isActive=isActive;
    }
    @JsonProperty("userId")
    public void setUserAccountId(final Long userAccountId){
        this.userAccountId=userAccountId;
    }
}
