/*
 * Wraps a reply as JSON with a status, an optional result and optional paging. Callers start from
 * create and chain the with methods, each of which replaces one field and returns the same
 * instance. The withStatus and withPagination overloads build a new Status or Pagination from the
 * given values. Status is written even when null, while result and paging are omitted when null.
 */
package id.co.galrirex.foundation.base.wrapper.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * Paging is not in this order list, so Jackson writes it after the listed properties.
 */
@JsonPropertyOrder({
        "status",
        "identity",
        "result"
})
public class Response<T> {
    @JsonProperty("status")
    protected Status status;

    @JsonProperty("result")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    protected T result;

    @JsonProperty("paging")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    protected Pagination paging;

    public static Response create() {
        return new Response();
    }

    // Replaces any earlier status, including its message and stack trace, with one holding only
    // code and description.
    public Response withStatus(String responseCode, String responseDesc) {
        this.status = new Status(responseCode, responseDesc);
        return this;
    }

    public Response withStatus(String responseCode, String responseDesc, String responseMessage) {
        this.status = new Status(responseCode, responseDesc, responseMessage);
        return this;
    }

    public Response withStatus(String responseCode, String responseDesc, String responseMessage, String stackTrace) {
        this.status = new Status(responseCode, responseDesc, responseMessage, stackTrace);
        return this;
    }

    public Response withStatus(Status status) {
        this.status = status;
        return this;
    }

    public Response withData(T data) {
        this.result = data;
        return this;
    }

    public Response withPagination(Pagination paging) {
        this.paging = paging;
        return this;
    }

    // Passes the four values to the Pagination constructor in this order.
    public Response withPagination(Long page, Long limit, Long totalPage, Long totalRecord) {
        this.paging = new Pagination(page, limit, totalPage, totalRecord);
        return this;
    }

    public Pagination getPaging() {
        return paging;
    }

    public Response<T> setPaging(Pagination paging) {
        this.paging = paging;
        return this;
    }


    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }



    @Override
    public String toString() {
        return "Response{" + "status=" + status + ", result=" + result + ", paging=" + paging + '}';
    }
}
