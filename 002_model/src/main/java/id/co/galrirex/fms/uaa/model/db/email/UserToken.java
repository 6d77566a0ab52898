/*
 * A JPA entity for the user_token table. Each row ties a username to a unique uid and a token
 * value, with a creation time and an active flag. Hibernate generates the primary key as a UUID
 * string with the uuid2 strategy, which fits the 36-character column. No accessor is declared for
 * the id, so the application never sets or reads it through this class.
 */
package id.co.galrirex.fms.uaa.model.db.email;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.GenericGenerator;

/**
 * One-time token of a user, here the password reset link sent by mail; found by its uid and
 * checked against the stored hash of its token text.
 */
@Entity(name = "UserToken")
@Table(name = "user_token")
public class UserToken {

    @Id
    @GeneratedValue(generator = "uuid")
    @GenericGenerator(name = "uuid", strategy = "uuid2")
    @Column(name = "id", length = 36)
    private String id;

    @Column(name = "username", nullable = false)
    private String username;

    /**
     * At most 36 characters and unique, so a lookup by uid matches at most one row; inserting a
     * second row with the same uid fails at the database.
     */
    @Column(name = "uid", length = 36, nullable = false, unique = true)
    private String uid;

    @Column(name = "token", nullable = false)
    private String token;

    /**
     * TIMESTAMP keeps the time of day as well as the date.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "create_date", nullable = false)
    private Date createDate;

    /**
     * A primitive, so a new instance starts inactive until setActive(true) is called, and the NOT
     * NULL column never receives null.
     */
    @Column(name = "active", nullable = false)
    private boolean active;

    public UserToken() {
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(final String username) {
        this.username = username;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(final String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(final String token) {
        this.token = token;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(final Date createDate) {
        this.createDate = createDate;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(final boolean active) {
        this.active = active;
    }
}
