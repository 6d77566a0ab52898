/*
 * Entity in the user_crew table linking a user account to a crew id and an active flag. The
 * inherited audit columns come with it. Two non-persisted fields travel with it: crew details from
 * the Redis model, written as "crew", and a userId copied from the linked account each time the
 * entity is loaded.
 */
package id.co.galrirex.fms.uaa.model.db.crew;

import com.fasterxml.jackson.annotation.JsonProperty;

import id.co.galrirex.fms.uaa.model.CommonModel;
import id.co.galrirex.fms.uaa.model.db.user.UserAccount;
import id.co.galrirex.fms.uaa.model.redis.EmployeeCrewData;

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
@Table(name = "user_crew")
public class UserCrew extends CommonModel<Long> {

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(final Long id) {
        this.id = id;
    }
    
    @JsonProperty
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    @Column(name = "id")
    private Long id;

    /**
     * Many-to-one, so one user account can own several crew rows, joined through the user_id
     * column.
     */
    @JsonProperty
    @ManyToOne
    @JoinColumn(name="user_id")
    private UserAccount user;

    @JsonProperty
    @Column(name = "crew_id")
    private String crewId;

    /**
     * Stored as a Y/N character column; new instances from the no-arg constructor start active,
     * while the full constructor takes whatever the caller passes, null included.
     */
    @JsonProperty
    @Type(type = "yes_no")
    @Column(name = "is_active")
    private Boolean isActive = true;

    @Transient
    @JsonProperty("crew")
    private EmployeeCrewData crewDetail;

    /**
     * Not stored; it is set only by mapUserId after a load or by setUserId, and setUser does not
     * change it.
     */
    @Transient
    private Long userId;

    /**
     * After each load, initialize forces the account to be fetched if it is a lazy proxy, then its
     * id is copied; a row with no account gives a null userId.
     */
    @PostLoad
    private void mapUserId() {
        Hibernate.initialize(user);
        this.userId = this.user != null ? this.getUser().getId() : null;
    }

    public UserAccount getUser() {
        return user;
    }

    public String getCrewId() {
        return crewId;
    }

    public Boolean getIsActive() {
        return isActive;
    }

    public EmployeeCrewData getCrewDetail() {
        return crewDetail;
    }

    public Long getUserId() {
        return userId;
    }

    @JsonProperty
    public void setUser(final UserAccount user) {
        this.user = user;
    }

    @JsonProperty
    public void setCrewId(final String crewId) {
        this.crewId = crewId;
    }

    @JsonProperty
    public void setIsActive(final Boolean isActive) {
        this.isActive = isActive;
    }

    @JsonProperty("crew")
    public void setCrewDetail(final EmployeeCrewData crewDetail) {
        this.crewDetail = crewDetail;
    }

    public void setUserId(final Long userId) {
        this.userId = userId;
    }

    public UserCrew() {
    }

    /**
     * Assigns every field as given, with no check that userId matches the id of the given user.
     */
    public UserCrew(Long id, UserAccount user, String crewId, Boolean isActive, EmployeeCrewData crewDetail, Long userId) {
        this.id = id;
        this.user = user;
        this.crewId = crewId;
        this.isActive = isActive;
        this.crewDetail = crewDetail;
        this.userId = userId;
    }
}
