/*
 * JPA entity behind Spring Security logins: username and password are set only by the constructor,
 * roles load eagerly through the auth_user_role join table and serve as the authorities, and only
 * the enabled flag can turn an account off, since the expiry and lock checks always pass.
 */
package id.co.galrirex.foundation.auth.model;

import id.co.galrirex.foundation.base.model.IdBasedObject;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.Table;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;

/**
 * Login account of a host using the foundation user details service; its roles are its
 * authorities. The table is not named "user", a reserved word in most databases.
 */
@Entity
@Table(name = "auth_user")
public class User extends IdBasedObject implements UserDetails {

    private static final long serialVersionUID = 1L;

    @Column(name = "username", length = 100, nullable = false, unique = true)
    private String username;

    @Column(name = "password", nullable = false)
    private String password;

    /**
     * Defaults to true, so a user made by either constructor can log in until the column is set to
     * false.
     */
    @Column(name = "enabled", nullable = false)
    private boolean enabled = true;

    // Eager, since the token filter loads users outside any open session
    @ManyToMany(fetch = FetchType.EAGER)
    @JoinTable(name = "auth_user_role",
            joinColumns = @JoinColumn(name = "user_id"),
            inverseJoinColumns = @JoinColumn(name = "role_id"))
    private Set<Role> roles = new HashSet<>();

    /**
     * No-argument constructor for JPA; it leaves username and password null, which the not-null
     * columns refuse on save.
     */
    public User() {
    }

    public User(String username, String password) {
        this.username = username;
        this.password = password;
    }

    @Override
    public String getUsername() {
        return username;
    }

    @Override
    public String getPassword() {
        return password;
    }

    @Override
    public Collection<? extends GrantedAuthority> getAuthorities() {
        // Each Role is its own authority, so the authority strings are exactly the role names.
        return roles;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Account expiry, locking and credential expiry are not tracked; these three checks always
     * answer true.
     */
    @Override
    public boolean isAccountNonExpired() {
        return true;
    }

    @Override
    public boolean isAccountNonLocked() {
        return true;
    }

    @Override
    public boolean isCredentialsNonExpired() {
        return true;
    }
}
