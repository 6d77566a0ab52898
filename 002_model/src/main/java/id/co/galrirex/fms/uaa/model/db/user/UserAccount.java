/*
 * One object serves as both the stored account row and the principal that Spring Security checks.
 * The framework reads the username, password, four status flags and authorities directly from it.
 * The authorities are the RoleAccount entities themselves, so RoleAccount has to be a
 * GrantedAuthority for getAuthorities to compile. Jackson writes the annotated fields, leaves out
 * the password and the agent link, and the role codes, DTOs and agent values are derived anew on
 * each call.
 */
package id.co.galrirex.fms.uaa.model.db.user;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import id.co.galrirex.fms.uaa.model.CommonModel;
import id.co.galrirex.fms.uaa.model.db.agent.UserAgent;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;

/**
 * Login account of the service; its roles are its authorities. Stored in user_account, since
 * "user" is a reserved word in PostgreSQL.
 */
@Entity
@Table(name = "user_account")
public class UserAccount extends CommonModel<Long> implements UserDetails {

    /**
     * Stores the password exactly as given, with no encoding here; the test helper passes a BCrypt
     * hash. Id and fullname stay null, roles start empty, and all four flags start true.
     */
    public UserAccount(String username, String email, String password) {
        this.username = username;
        this.email = email;
        this.password = password;
    }

    /**
     * Overrides the CommonModel accessors so that its generic Long id is this entity's own
     * generated column.
     */
    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    /**
     * AUTO lets the persistence provider choose how ids are generated; the value stays null until
     * the entity is first saved.
     */
    @JsonProperty
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    @Column(name = "id")
    private Long id;

    /**
     * Limited to 100 characters and unique, so inserting a duplicate username violates the
     * database constraint.
     */
    @JsonProperty
    @Column(length = 100, nullable = false, unique = true)
    private String username;

    /**
     * Accepted from incoming JSON but never written out.
     */
    @JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
    @Column(nullable = false)
    private String password;

    @JsonProperty
    private String fullname;

    @JsonProperty
    private String email;

    /**
     * All four flags start true, so a new account passes Spring Security's status checks. No
     * setters are declared for them, so only JSON input, through the field annotation, or a loaded
     * row changes them.
     */
    @JsonProperty
    private boolean enabled = true;

    @JsonProperty
    private boolean accountNonExpired = true;

    @JsonProperty
    private boolean accountNonLocked = true;

    @JsonProperty
    private boolean credentialsNonExpired = true;

    /**
     * Loaded with the account, since the token filter reads them outside any open session.
     */
    @JsonProperty
    @ManyToMany(fetch = FetchType.EAGER)
    @JoinTable(
            name = "user_role",
            joinColumns = @JoinColumn(name = "user_id", referencedColumnName = "id"),
            inverseJoinColumns = @JoinColumn(name = "role_code", referencedColumnName = "code"))
    private Set<RoleAccount> roles = new HashSet<>();

    /**
     * The agent row that points at this account, if any.
     */
    @JsonIgnore
    @OneToOne(mappedBy = "userAccount")
    private UserAgent userAgent;

    public UserAccount() {
    }

    @Override
    @JsonIgnore
    public Collection<? extends GrantedAuthority> getAuthorities() {
        return roles;
    }

    /**
     * Builds a new list on each call, in the HashSet's iteration order, which is not fixed; an
     * account with no roles gives an empty list.
     */
    @JsonIgnore
    public List<String> getRoleCodes() {
        return roles.stream().map(RoleAccount::getCode).collect(Collectors.toList());
    }

    /**
     * Collected into a set, so DTOs that compare equal are kept only once.
     */
    @JsonIgnore
    public Set<RoleAccountDTO> convertRoleAccountDtos() {
        return roles.stream().map(RoleAccount::convertRoleAccountDto).collect(Collectors.toSet());
    }

    /**
     * Returns null when no agent row points at this account, instead of throwing.
     */
    public Long getAgentId() {
        return userAgent != null ? userAgent.getAgentId() : null;
    }

    public String getAgentName() {
        return userAgent != null ? userAgent.getAgentName() : null;
    }

    @Override
    public String getUsername() {
        return username;
    }

    @Override
    public String getPassword() {
        return password;
    }

    public String getFullname() {
        return fullname;
    }

    public String getEmail() {
        return email;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public boolean isAccountNonExpired() {
        return accountNonExpired;
    }

    @Override
    public boolean isAccountNonLocked() {
        return accountNonLocked;
    }

    @Override
    public boolean isCredentialsNonExpired() {
        return credentialsNonExpired;
    }

    public Set<RoleAccount> getRoles() {
        return roles;
    }

    @JsonProperty
    public void setUsername(final String username) {
        this.username = username;
    }

    @JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
    public void setPassword(final String password) {
        this.password = password;
    }

    @JsonProperty
    public void setFullname(final String fullname) {
        this.fullname = fullname;
    }

    @JsonProperty
    public void setEmail(final String email) {
        this.email = email;
    }

    /**
     * Replaces the set reference. Callers must pass a non-null set, since getRoleCodes and
     * convertRoleAccountDtos stream it.
     */
    @JsonProperty
    public void setRoles(final Set<RoleAccount> roles) {
        this.roles = roles;
    }
}
