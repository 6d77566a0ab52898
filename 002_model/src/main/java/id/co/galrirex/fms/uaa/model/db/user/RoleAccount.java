/*
 * Persists a role in the "role" table, keyed by its code, and lets Spring Security use that same
 * code as the granted authority. The id accessors required by CommonModel read and write the code
 * field, so id, code and authority are always one value. Permissions are linked through the
 * role_permission join table. They are accepted from JSON but never written to it; instead they
 * reach responses through convertRoleAccountDto, which builds a RoleAccountDTO whose permissions
 * come from convertPermissionDtos.
 */
package id.co.galrirex.fms.uaa.model.db.user;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import id.co.galrirex.fms.uaa.model.CommonModel;
import id.co.galrirex.fms.uaa.model.db.permission.Permission;
import id.co.galrirex.fms.uaa.model.db.permission.PermissionDTO;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.Type;
import org.springframework.security.core.GrantedAuthority;

@Entity
@Table(name = "role")
public class RoleAccount extends CommonModel<String> implements GrantedAuthority {

    /**
     * Sets only the code; description, order, type and permissions stay null and status keeps its
     * default of true.
     */
    public RoleAccount(String code) {
        this.code = code;
    }

    public RoleAccount(String code, String description, Long roleOrder, String type, boolean status) {
        this.code = code;
        this.description = description;
        this.roleOrder = roleOrder;
        this.type = type;
        this.status = status;

        // Explicitly marks a newly built role as not deleted; the one-argument and no-argument
        // constructors do not touch that flag.
        this.setDeleted(false);
    }

    @Override
    @Transient
    @JsonIgnore
    public String getId() {
        return this.code;
    }

    @Override
    @Transient
    @JsonIgnore
    public void setId(String key) {
        this.code = key;
    }

    /**
     * The authority is the raw code with no prefix, so checks must use the same form as the stored
     * code (e.g. "ADMIN_GALRIREX").
     */
    @Transient
    @JsonIgnore
    public String getAuthority() {
        return this.code;
    }

    @JsonIgnore
    public List<PermissionDTO> convertPermissionDtos() {
        // Builds a new list in the stored permissionId order. The permissions field must be
        // non-null here: Hibernate fills it for loaded entities, but a role built by a constructor
        // has none until setPermissions is called.
        List<PermissionDTO> permissionDTOs = new ArrayList<>();
        for (Permission p : this.permissions) {
            permissionDTOs.add(new PermissionDTO(p));
        }
        return permissionDTOs;
    }

    @JsonIgnore
    public RoleAccountDTO convertRoleAccountDto() {
        return new RoleAccountDTO(this);
    }

    @Id
    @Column(length = 50)
    @JsonProperty
    private String code;
    @JsonProperty
    private String description;
    @JsonProperty
    private Long roleOrder;
    @Column(length = 50)
    @JsonProperty
    private String type;
    /**
     * Stored as a Y/N character column through Hibernate's yes_no type rather than as a boolean
     * column.
     */
    @Type(type = "yes_no")
    @Column
    @JsonProperty
    private boolean status = true;
    /**
     * WRITE_ONLY lets clients send permissions in a role payload while responses never include the
     * raw Permission entities.
     */
    @JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
    @ManyToMany(targetEntity = Permission.class)
    @JoinTable(
            name = "role_permission",
            joinColumns = @JoinColumn(name = "role_code", referencedColumnName = "code"),
            inverseJoinColumns = @JoinColumn(name = "permission_id", referencedColumnName = "permission_id"))
    @OrderBy("permissionId")
    private List<Permission> permissions;


    /**
     * Role codes; because getAuthority returns the code with no prefix, authority checks must
     * compare against these exact strings.
     */
    public static final String USER_ROLE = "USER";
    public static final String SUPER_ROLE = "SUPER_ADMIN";
    public static final String ADMIN_ROLE = "ADMIN_GALRIREX";
    public RoleAccount() {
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
    public List<Permission> getPermissions(){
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
    @JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
    public void setPermissions(final List<Permission> permissions){
        this.permissions=permissions;
    }
}
