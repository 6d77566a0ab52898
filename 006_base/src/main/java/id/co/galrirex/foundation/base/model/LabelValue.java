package id.co.galrirex.foundation.base.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Option entry as a client lists it, matched by its label.
 */
public class LabelValue implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * There is no setter: Jackson fills the label, which is matched against role names.
     */
    @JsonProperty("label")
    private String label;

    public String getLabel() {
        return label;
    }
}
