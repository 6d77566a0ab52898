/*
 * Maps a row of the user_driver table, which links a driver identifier to a user account and
 * carries a yes/no active flag. Only id, user, driverId and active are persisted. userId is
 * transient and is rebuilt from the linked account on every load. driverDetail is also transient
 * and is never filled here, so callers set it from cached driver data when they need it.
 */
package id.co.galrirex.fms.uaa.model.db.driver;

import com.fasterxml.jackson.annotation.JsonProperty;

import id.co.galrirex.fms.uaa.model.CommonModel;
import id.co.galrirex.fms.uaa.model.db.user.UserAccount;
import id.co.galrirex.fms.uaa.model.redis.DriverData;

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

import org.hibernate.Hibernate;
import org.hibernate.annotations.Type;

@Entity
@Table(name = "user_driver")
public class UserDriver extends CommonModel<Long> {
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    @JsonProperty
    private Long id;

    @JsonProperty
    @ManyToOne
    @JoinColumn(name = "user_id")
    private UserAccount user;

    @JsonProperty
    @Column(name="driver_id")
    private String driverId;

    /**
     * Stored through Hibernate's yes_no type as one character, Y or N. New instances start active,
     * so a driver saved without calling setActive is stored as Y.
     */
    @JsonProperty
    @Type(type = "yes_no")
    @Column
    Boolean active = true;

    @Transient
    private DriverData driverDetail;

    @Transient
    private Long userId;

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Runs after each load. It forces the associated account to be initialized, then copies that
     * account's id into the transient userId. A row with no user gets a null userId.
     */
    @PostLoad
    private void mapUserId(){
        Hibernate.initialize(user);
        this.userId = (user!=null) ? this.getUser().getId():null;
    }

    public UserAccount getUser() {
        return user;
    }

    public String getDriverId() {
        return driverId;
    }

    public Boolean getActive() {
        return active;
    }

    public DriverData getDriverDetail() {
        return driverDetail;
    }

    public Long getUserId() {
        return userId;
    }

    @JsonProperty
    public void setUser(final UserAccount user) {
        this.user = user;
    }

    @JsonProperty
    public void setDriverId(final String driverId) {
        this.driverId = driverId;
    }

    @JsonProperty
    public void setActive(final Boolean active) {
        this.active = active;
    }

    public void setDriverDetail(final DriverData driverDetail) {
        this.driverDetail = driverDetail;
    }

    public void setUserId(final Long userId) {
        this.userId = userId;
    }
}
