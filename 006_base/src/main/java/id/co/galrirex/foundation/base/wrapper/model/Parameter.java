/*
 * Carries the query options of a request as JSON, such as sort, columns, a data object, criteria
 * and their join type, filters, between ranges, a distinct flag and custom queries. The create
 * factory gives empty filter, criteria and between maps, and addFilter, addCriteria and addBetween
 * put entries into those maps and return the same instance for chaining. Most fields are left out
 * of the JSON when null, and the custom query list is left out when empty.
 */
package id.co.galrirex.foundation.base.wrapper.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Parameter<T> {
    @JsonProperty("sort")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    protected Map<String, String> sort;

    @JsonProperty("columns")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    protected List<String> columns;

    @JsonProperty("data")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    protected T object;
    
    /**
     * Starts as OR, so it is serialized even when the caller never sets it; only setting null
     * drops it from the JSON.
     */
    @JsonProperty("criteriaType")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    protected String criteriaType = "OR";
    
    @JsonProperty("criteria")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    protected Map<String, String> criteria;

    @JsonProperty("filter")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    protected Map<String, Object> filter;

    @JsonProperty("between")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    protected Map<String, BetweenQuery> between;

    /**
     * Starts false rather than null, so the flag is written unless it is set to null.
     */
    @JsonProperty("isDistinct")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    protected Boolean isDistinct = false;

    /**
     * Starts as an empty list so addCustomQuery can append at once; NON_EMPTY keeps it out of the
     * JSON until an entry exists.
     */
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    protected List<CustomQuery> customQuery = new ArrayList<CustomQuery>();

    public Map<String, String> getSort() {
        return sort;
    }

    public void setSort(Map<String, String> sort) {
        this.sort = sort;
    }

    public List<String> getColumns() {
        return columns;
    }

    public void setColumns(List<String> columns) {
        this.columns = columns;
    }

    public T getObject() {
        return object;
    }

    public void setObject(T object) {
        this.object = object;
    }

    public Map<String, String> getCriteria() {
        return criteria;
    }

    public void setCriteria(Map<String, String> criteria) {
        this.criteria = criteria;
    }
    
    public String getCriteriaType() {
        return criteriaType;
    }

    public void setCriteriaType(String criteriaType) {
        this.criteriaType = criteriaType;
    }

    public Map<String, Object> getFilter() {
        return filter;
    }

    public void setFilter(Map<String, Object> filter) {
        this.filter = filter;
    }

    public Map<String, BetweenQuery> getBetween() {
        return between;
    }

    public void setBetween(Map<String, BetweenQuery> between) {
        this.between = between;
    }
    
    public Boolean getIsDistinct() {
        return isDistinct;
    }

    public void setIsDistinct(Boolean isDistinct) {
        this.isDistinct = isDistinct;
    }
    
    public List<CustomQuery> getCustomQuery() {
        return customQuery;
    }

    public void setCustomQuery(List<CustomQuery> customQuery) {
        this.customQuery = customQuery;
    }

    public void addCustomQuery(CustomQuery customQuery) {
        this.customQuery.add(customQuery);
    }

    public void addCustomQuery(String queryString, List<Object> queryValue) {
        this.customQuery.add(new CustomQuery(queryString, queryValue));
    }

    /**
     * Returns a raw Parameter whose filter, criteria and between maps are empty HashMaps, which
     * the add methods below need; sort, columns and data stay null.
     */
    public static Parameter create() {
        Parameter p = new Parameter();
        p.setFilter(new HashMap<>());
        p.setCriteria(new HashMap<>());
        p.setBetween(new HashMap<>());
        return p;
    }

    /**
     * Throws NullPointerException when filter is null, as on a no-argument instance never given a
     * map; a repeated key replaces the earlier value.
     */
    public Parameter addFilter(String key, Object value) {
        this.getFilter().put(key, value);
        return this;
    }

    public Parameter addCriteria(String key, String value) {
        this.getCriteria().put(key, value);
        return this;
    }

    public Parameter addBetween(String key, BetweenQuery value) {
        this.getBetween().put(key, value);
        return this;
    }
}
