package id.co.galrirex.foundation.base.wrapper.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * A raw query fragment with "?" placeholders and their values, joined to the rest of the where
 * clause with its connector ("AND" unless set).
 */
public class CustomQuery {

    /**
     * Omitting the connector keeps "AND", but an explicit JSON null replaces it with null.
     */
    @JsonProperty("connector")
    private String connector = "AND";

    @JsonProperty("string")
    private String string;

    @JsonProperty("value")
    private List<Object> value;

    public CustomQuery() {
    }

    /**
     * This constructor leaves the connector at "AND".
     */
    public CustomQuery(String string, List<Object> value) {
        this.string = string;
        this.value = value;
    }

    public String getConnector() {
        return connector;
    }

    public String getString() {
        return string;
    }

    public List<Object> getValue() {
        return value;
    }
}
