/*
 * Uses the generated Long id inherited from IdBasedObject as the unique key.
 */
package id.co.galrirex.foundation.base.model;

import java.io.Serializable;

public abstract class IdBasedObjectAclAware extends IdBasedObject {
    
    private static final long serialVersionUID = 5291943029978802336L;

    public Serializable getUniqueKey() {
        return getId();
    }
}
