/*
 * Makes every subclass define its own toString, equals and hashCode; it is serializable and, as a
 * JPA mapped superclass, has no table itself.
 */
package id.co.galrirex.foundation.base.model;

import java.io.Serializable;

import javax.persistence.MappedSuperclass;

@MappedSuperclass
public abstract class BaseObject implements Serializable {
    private static final long serialVersionUID = 2394614882222986479L;

    public abstract String toString();
    
    public abstract boolean equals(Object obj);

    public abstract int hashCode();

}
