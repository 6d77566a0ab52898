/*
 * Shared base for JPA entities that adds audit columns and a soft-delete flag to each subclass's
 * table, all readable and writable as JSON. Spring Data's AuditingEntityListener fills the
 * creation and modification time and user fields when an entity is saved. The public setters let
 * callers or JSON input set the same fields directly.
 */
package id.co.galrirex.fms.uaa.model;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.datatype.jsr310.ser.LocalDateTimeSerializer;

import id.co.galrirex.foundation.base.model.IdBasedModel;

import java.time.LocalDateTime;

import javax.persistence.EntityListeners;
import javax.persistence.MappedSuperclass;

import org.hibernate.annotations.Type;
import org.springframework.data.annotation.CreatedBy;
import org.springframework.data.annotation.CreatedDate;
import org.springframework.data.annotation.LastModifiedBy;
import org.springframework.data.annotation.LastModifiedDate;
import org.springframework.data.jpa.domain.support.AuditingEntityListener;

/**
 * Mapped as a superclass, so it has no table of its own and every field below becomes a column in
 * each concrete subclass's table; the listener fills the four audit fields only when Spring Data
 * JPA auditing is enabled, and the "by" fields need an auditor source to get a value.
 */
@MappedSuperclass
@EntityListeners(AuditingEntityListener.class)
public abstract class CommonModel<PK> extends IdBasedModel<PK> {

    /**
     * Written to JSON as "yyyy-MM-dd HH:mm:ss", so fractional seconds and any zone are dropped
     * from the output even though the stored value keeps them.
     */
    @JsonProperty
    @CreatedDate
    @JsonSerialize(using = LocalDateTimeSerializer.class)
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    protected LocalDateTime createDateTime;

    @JsonProperty
    @LastModifiedDate
    @JsonSerialize(using = LocalDateTimeSerializer.class)
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    protected LocalDateTime updateDateTime;

    /**
     * Set once by the auditing listener when the row is first saved; updateBy below changes on
     * every later save.
     */
    @JsonProperty
    @CreatedBy
    protected String createdBy;

    @JsonProperty
    @LastModifiedBy
    protected String updateBy;

    // Indicates whether the object is soft deleted
    @JsonProperty
    @Type(type = "yes_no")
    protected boolean deleted = false;

    /**
     * @return the createDateTime
     */
    public LocalDateTime getCreateDateTime() {
        return createDateTime;
    }

    /**
     * @return the updateDateTime
     */
    public LocalDateTime getUpdateDateTime() {
        return updateDateTime;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public String getUpdateBy() {
        return updateBy;
    }

    /**
     * @return the deleted
     */
    public boolean isDeleted() {
        return deleted;
    }

    /**
     * The same pattern on the setter lets JSON input in the output format be parsed back, so a
     * round trip keeps values to the second.
     */
    @JsonProperty
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    public void setCreateDateTime(final LocalDateTime createDateTime) {
        this.createDateTime = createDateTime;
    }

    @JsonProperty
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    public void setUpdateDateTime(final LocalDateTime updateDateTime) {
        this.updateDateTime = updateDateTime;
    }

    @JsonProperty
    public void setCreatedBy(final String createdBy) {
        this.createdBy = createdBy;
    }

    @JsonProperty
    public void setUpdateBy(final String updateBy) {
        this.updateBy = updateBy;
    }

    @JsonProperty
    public void setDeleted(final boolean deleted) {
        this.deleted = deleted;
    }

}
