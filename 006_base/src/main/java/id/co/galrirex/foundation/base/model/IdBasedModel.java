/*
 * Declares an id getter and setter for models keyed by the type PK.
 */
package id.co.galrirex.foundation.base.model;

public abstract class IdBasedModel<PK> {
    public abstract PK getId();

    public abstract void setId(PK id);

}
