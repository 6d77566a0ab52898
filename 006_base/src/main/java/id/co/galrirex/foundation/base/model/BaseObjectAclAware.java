/*
 * Extends the base contract so each subclass must also expose a serializable id and unique key.
 */
package id.co.galrirex.foundation.base.model;

import java.io.Serializable;

public abstract class BaseObjectAclAware extends BaseObject {

    private static final long serialVersionUID = 4613272486114597729L;

    public abstract Serializable getId();

    public abstract Serializable getUniqueKey();
}
