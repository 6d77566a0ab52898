/*
 * JPA entity of a role whose unique name is also its Spring Security authority string; the id
 * comes from IdBasedObject, and Jackson reads and writes the name through the field.
 */
package id.co.galrirex.foundation.auth.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import id.co.galrirex.foundation.base.model.IdBasedObject;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

import org.springframework.security.core.GrantedAuthority;

/**
 * Named role of a foundation user; its name is the authority it grants.
 */
@Entity
@Table(name = "auth_role")
public class Role extends IdBasedObject implements GrantedAuthority {

    private static final long serialVersionUID = 1L;

    @JsonProperty("name")
    @Column(name = "name", length = 100, nullable = false, unique = true)
    private String name;

    public String getName() {
        return name;
    }

    /**
     * Ignored by Jackson so the name is written once, under "name", and not again as "authority".
     */
    @Override
    @JsonIgnore
    public String getAuthority() {
        return name;
    }
}
