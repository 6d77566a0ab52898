/*
 * Carries a role's data out to JSON as a flat copy of a RoleAccount, with its permissions turned
 * into PermissionDTO objects so that, unlike on the entity, they are readable in responses.
 */
package id.co.galrirex.fms.uaa.model.db.user;

import com.fasterxml.jackson.annotation.JsonProperty;

import id.co.galrirex.fms.uaa.model.db.permission.PermissionDTO;

import java.util.List;

public class RoleAccountDTO {

    public RoleAccountDTO(RoleAccount r) {
        this.code = r.getCode();
        this.description = r.getDescription();
        this.roleOrder = r.getRoleOrder();
        this.type = r.getType();
        this.status = r.isStatus();
        // Reads the entity's permissions collection, so the role passed in must have permissions
        // set, and for a lazily loaded role this must run while they can still be fetched.
        this.permissions = r.convertPermissionDtos();
    }

    @JsonProperty
    private String code;
    @JsonProperty
    private String description;
    @JsonProperty
    private Long roleOrder;
    @JsonProperty
    private String type;
    /**
     * Stays true only for instances built by the no-argument constructor, e.g. during JSON
     * deserialization when status is absent; the copying constructor overwrites it.
     */
    @JsonProperty
    private boolean status = true;
    @JsonProperty
    private List<PermissionDTO> permissions;
    public RoleAccountDTO() {
    }
    public String getCode(){
        return code;
    }
    public String getDescription(){
        return description;
    }
    public Long getRoleOrder(){
        return roleOrder;
    }
    public String getType(){
        return type;
    }
    public boolean isStatus(){
        return status;
    }
    public List<PermissionDTO> getPermissions(){
        return permissions;
    }
    @JsonProperty
    public void setCode(final String code){
        this.code=code;
    }
    @JsonProperty
    public void setDescription(final String description){
        this.description=description;
    }
    @JsonProperty
    public void setRoleOrder(final Long roleOrder){
        this.roleOrder=roleOrder;
    }
    @JsonProperty
    public void setType(final String type){
        this.type=type;
    }
    @JsonProperty
    public void setStatus(final boolean status){
        this.status=status;
    }
    @JsonProperty
    public void setPermissions(final List<PermissionDTO> permissions){
        this.permissions=permissions;
    }
}
