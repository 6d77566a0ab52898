/*
 * Holds a user account's public fields for JSON, filled either from a UserAccount entity or by
 * deserialization through the no-argument constructor and setters. The copying constructor takes
 * identity, contact, security flags, agent details and roles from the entity, with roles already
 * converted to RoleAccountDTO objects by the entity.
 */
package id.co.galrirex.fms.uaa.model.db.user;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashSet;
import java.util.Set;

import javax.validation.constraints.NotEmpty;

public class UserAccountDTO  {

    public UserAccountDTO(UserAccount usr) {
        this.id = usr.getId();
        this.username = usr.getUsername();
        this.fullname = usr.getFullname();
        this.email = usr.getEmail();
        this.enabled = usr.isEnabled();
        this.accountNonExpired = usr.isAccountNonExpired();
        this.accountNonLocked = usr.isAccountNonLocked();
        this.credentialsNonExpired = usr.isCredentialsNonExpired();
        // Replaces the empty default set with the user's converted roles.
        this.roles = usr.convertRoleAccountDtos();
        this.agentId = usr.getAgentId();
        this.agentName = usr.getAgentName();
    }


    @JsonProperty
    private Long id;
    /**
     * Enforced only where this DTO goes through bean validation; there a null or empty username
     * fails, while the setter itself accepts either.
     */
    @NotEmpty
    @JsonProperty
    private String username;
    @JsonProperty
    private String fullname;
    @JsonProperty
    private String email;
    /**
     * Boxed Booleans, so a payload that omits a flag leaves it null rather than false; the copying
     * constructor fills all four from the entity.
     */
    @JsonProperty
    private Boolean enabled;
    @JsonProperty
    private Boolean accountNonExpired;
    @JsonProperty
    private Boolean accountNonLocked;
    @JsonProperty
    private Boolean credentialsNonExpired;
    /**
     * RoleAccountDTO does not override equals or hashCode, so this set compares by identity and
     * two DTOs with the same code are both kept.
     */
    @JsonProperty
    private Set<RoleAccountDTO> roles = new HashSet<>();
    @JsonProperty
    private Long agentId;
    @JsonProperty
    private String agentName;
    /**
     * Leaves roles as an empty set, so a deserialized DTO whose payload omits roles returns an
     * empty set from getRoles instead of null.
     */
    public UserAccountDTO() {
    }
    public Long getId(){
        return id;
    }
    public String getUsername(){
        return username;
    }
    public String getFullname(){
        return fullname;
    }
    public String getEmail(){
        return email;
    }
    public Boolean getEnabled(){
        return enabled;
    }
    public Boolean getAccountNonExpired(){
        return accountNonExpired;
    }
    public Boolean getAccountNonLocked(){
        return accountNonLocked;
    }
    public Boolean getCredentialsNonExpired(){
        return credentialsNonExpired;
    }
    public Set<RoleAccountDTO> getRoles(){
        return roles;
    }
    public Long getAgentId(){
        return agentId;
    }
    public String getAgentName(){
        return agentName;
    }
    @JsonProperty
    public void setId(final Long id){
        this.id=id;
    }
    @JsonProperty
    public void setUsername(final String username){
        this.username=username;
    }
    @JsonProperty
    public void setFullname(final String fullname){
        this.fullname=fullname;
    }
    @JsonProperty
    public void setEmail(final String email){
        this.email=email;
    }
    @JsonProperty
    public void setEnabled(final Boolean enabled){
        this.enabled=enabled;
    }
    @JsonProperty
    public void setAccountNonExpired(final Boolean accountNonExpired){
        this.accountNonExpired=accountNonExpired;
    }
    @JsonProperty
    public void setAccountNonLocked(final Boolean accountNonLocked){
        this.accountNonLocked=accountNonLocked;
    }
    @JsonProperty
    public void setCredentialsNonExpired(final Boolean credentialsNonExpired){
        this.credentialsNonExpired=credentialsNonExpired;
    }
    /**
     * Stores the given set as it is, so a null argument or a payload with an explicit null
     * replaces the empty default with null.
     */
    @JsonProperty
    public void setRoles(final Set<RoleAccountDTO> roles){
        this.roles=roles;
    }
    @JsonProperty
    public void setAgentId(final Long agentId){
        this.agentId=agentId;
    }
    @JsonProperty
    public void setAgentName(final String agentName){
        this.agentName=agentName;
    }
}
