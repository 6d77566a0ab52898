/*
 * Entity in the user_agent table that ties one user account to an agent number, parent agent
 * number and agent name. It also carries the inherited audit and soft-delete columns. The id is
 * generated on insert, and the account link is held by the user_id column.
 */
package id.co.galrirex.fms.uaa.model.db.agent;

import com.fasterxml.jackson.annotation.JsonProperty;

import id.co.galrirex.fms.uaa.model.CommonModel;
import id.co.galrirex.fms.uaa.model.db.user.UserAccount;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.Table;

@Entity
@Table(name = "user_agent")
public class UserAgent extends CommonModel<Long> {

    /**
     * Overrides the base accessor so reads and writes go to this class's own generated id field.
     */
    @Override
    public void setId(final Long id) {
        this.id = id;
    }

    /**
     * With no strategy given, the persistence provider picks how the id is generated.
     */
    @Id
    @GeneratedValue
    private Long id;
    
    private Long agentId;
    
    private Long agentParentId;
    
    public void setAgentId(final Long agentId) {
        this.agentId = agentId;
    }

    public void setAgentParentId(final Long agentParentId) {
        this.agentParentId = agentParentId;
    }
    
    /**
     * The unique user_id column, joined to the account's id column, allows at most one agent row
     * per user account.
     */
    @OneToOne
    @JoinColumn(referencedColumnName = "id", name = "user_id", unique = true)
    private UserAccount userAccount;
    
    
    public void setUserAccount(final UserAccount userAccount) {
        this.userAccount = userAccount;
    }
    
    /**
     * agentId, agentParentId and the account link have no annotation; agentName is marked for JSON
     * explicitly.
     */
    @JsonProperty
    private String agentName;

    @JsonProperty
    public void setAgentName(final String agentName) {
        this.agentName = agentName;
    }

    
    @Override
    public Long getId() {
        return id;
    }

    public Long getAgentId() {
        return agentId;
    }

    public Long getAgentParentId() {
        return agentParentId;
    }

    public UserAccount getUserAccount() {
        return userAccount;
    }
    
    public String getAgentName() {
        return agentName;
    }
}
