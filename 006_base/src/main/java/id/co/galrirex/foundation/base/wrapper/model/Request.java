/*
 * Wraps a request as JSON with paging first and then the query parameter, each omitted when null.
 * The setters return the same instance, so create().setPaging(...).setParameter(...) chains.
 */
package id.co.galrirex.foundation.base.wrapper.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

@JsonPropertyOrder({
        "paging",
        "parameter"
})
public class Request<T> {
    @JsonProperty("paging")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    protected Pagination paging;
    @JsonProperty("parameter")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    protected Parameter<T> parameter;

    public Pagination getPaging() {
        return paging;
    }

    public Request<T> setPaging(Pagination paging) {
        this.paging = paging;
        return this;
    }

    public Parameter<T> getParameter() {
        return parameter;
    }

    public Request<T> setParameter(Parameter<T> parameter) {
        this.parameter = parameter;
        return this;
    }

    // Returns a raw Request with both fields null.
    public static Request create() {
        return new Request();
    }

    // Prints nested parts through their own toString, and null parts as null.
    @Override
    public String toString() {
        return "Request{" + "paging=" + paging + ", parameter=" + parameter + '}';
    }
}
