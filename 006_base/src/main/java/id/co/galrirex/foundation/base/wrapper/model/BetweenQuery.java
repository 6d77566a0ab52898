package id.co.galrirex.foundation.base.wrapper.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Inclusive range on one column; either end may be left out.
 */
public class BetweenQuery {

    /**
     * Object, so an end may be a number, text or null, as the JSON gives it.
     */
    @JsonProperty("from")
    private Object from;

    @JsonProperty("to")
    private Object to;

    public Object getFrom() {
        return from;
    }

    public Object getTo() {
        return to;
    }
}
