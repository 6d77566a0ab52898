package id.co.galrirex.foundation.base.model;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

@MappedSuperclass
public abstract class IdBasedObject extends BaseObject implements Serializable {
	private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue
    @Column(name = "id")
    protected Long id = null;
    
    @Override
    public String toString() {
        return "IdBasedObject{" + "id=" + id + '}';
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public int hashCode() {
        // Every object hashes to 1, saved or not: an unsaved one keeps its hash after the id is
        // assigned, so it stays findable in a hash set, and equal objects share it.
        return 1;
    }

    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        } else if (!(object instanceof IdBasedObject)) {
            return false;
        }

        IdBasedObject o = (IdBasedObject) object;
        // Two objects without ids are never equal unless they are the same instance.
        if (o != null && this.id != null && o.id != null) {
            return this.id.equals(o.id);    
        }
        return false;
    }

}
