package id.co.galrirex.foundation.auth.model.wrapper;

import java.io.Serializable;

/**
 * Menu permissions as a token payload carries them; a host fills in its own fields.
 */
public class MenuPermissionWrapper implements Serializable {

    /**
     * A fixed id, so fields that a host adds later do not break reading older serialized payloads.
     */
    private static final long serialVersionUID = 1L;
}
