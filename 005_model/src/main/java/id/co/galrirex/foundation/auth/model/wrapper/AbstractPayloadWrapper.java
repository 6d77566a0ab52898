package id.co.galrirex.foundation.auth.model.wrapper;

import java.io.Serializable;

/**
 * Base of the payloads carried inside a token.
 */
public abstract class AbstractPayloadWrapper implements Serializable {

    /**
     * Covers only this base; each serializable subclass gets its own id, declared or computed.
     */
    private static final long serialVersionUID = 1L;
}
