/*
 * Mutable paging block shared by requests and responses; all four values are nullable Longs, so an
 * absent page or limit reads as null, not zero.
 */
package id.co.galrirex.foundation.base.wrapper.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Paging block of a request or response: the page asked for (counted from 1), its size, and the
 * totals filled in after a search.
 */
public class Pagination {

    @JsonProperty("page")
    private Long page;

    @JsonProperty("limit")
    private Long limit;

    @JsonProperty("totalPage")
    private Long totalPage;

    @JsonProperty("totalRecord")
    private Long totalRecord;

    /**
     * Lets Jackson create the object before filling its fields from JSON.
     */
    public Pagination() {
    }

    /**
     * The caller supplies totalPage; nothing here derives it, e.g. 25 records at limit 10 must be
     * passed in as totalPage 3.
     */
    public Pagination(Long page, Long limit, Long totalPage, Long totalRecord) {
        this.page = page;
        this.limit = limit;
        this.totalPage = totalPage;
        this.totalRecord = totalRecord;
    }

    public Long getPage() {
        return page;
    }

    public void setPage(Long page) {
        this.page = page;
    }

    public Long getLimit() {
        return limit;
    }

    public void setLimit(Long limit) {
        this.limit = limit;
    }

    public Long getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(Long totalPage) {
        this.totalPage = totalPage;
    }

    public Long getTotalRecord() {
        return totalRecord;
    }

    public void setTotalRecord(Long totalRecord) {
        this.totalRecord = totalRecord;
    }

    /**
     * Null values print as "null", so a half-filled block still prints for logging.
     */
    @Override
    public String toString() {
        return "Pagination{" + "page=" + page + ", limit=" + limit + ", totalPage=" + totalPage
                + ", totalRecord=" + totalRecord + '}';
    }
}
