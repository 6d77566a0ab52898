/*
 * Holds the outcome of a call as a response code and description, with an optional message and
 * stack trace. Each longer constructor calls the next shorter one and then sets one more field.
 * The setters return the same instance so they can be chained. Code and description are always
 * written to JSON, even when null, while message and stack trace are omitted when null.
 */
package id.co.galrirex.foundation.base.wrapper.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

public class Status {

    @JsonProperty("responseCode")
    private String responseCode;
    @JsonProperty("responseDesc")
    private String responseDesc;
    @JsonProperty("responseMessage")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String responseMessage;
    /**
     * Serialized under the lowercase name stacktrace, not under the field name.
     */
    @JsonProperty("stacktrace")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String stackTrace;

    /**
     * Lets Jackson create an empty Status when reading JSON; all four fields start null.
     */
    public Status() {
    }

    public Status(String responseCode, String responseDesc) {
        this.responseCode = responseCode;
        this.responseDesc = responseDesc;
    }

    public Status(String responseCode, String responseDesc, String responseMessage) {
        this(responseCode, responseDesc);
        this.responseMessage = responseMessage;
    }

    public Status(String responseCode, String responseDesc, String responseMessage, String stackTrace) {
        this(responseCode, responseDesc, responseMessage);
        this.stackTrace = stackTrace;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public Status setResponseCode(String responseCode) {
        this.responseCode = responseCode;
        return this;
    }

    public String getResponseDesc() {
        return responseDesc;
    }

    public Status setResponseDesc(String responseDesc) {
        this.responseDesc = responseDesc;
        return this;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public Status setResponseMessage(String responseMessage) {
        this.responseMessage = responseMessage;
        return this;
    }

    public String getStackTrace() {
        return stackTrace;
    }

    public Status setStackTrace(String stackTrace) {
        this.stackTrace = stackTrace;
        return this;
    }

    /**
     * Quotes each value, so a null field prints as 'null' inside quotes.
     */
    @Override
    public String toString() {
        return "Status{" +
                "responseCode='" + responseCode + '\'' +
                ", responseDesc='" + responseDesc + '\'' +
                ", responseMessage='" + responseMessage + '\'' +
                ", stackTrace='" + stackTrace + '\'' +
                '}';
    }
}
