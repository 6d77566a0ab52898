/*
 * Caches one crew employee as a Redis hash in the employeeCrewData keyspace, indexed by id and
 * expiring 30 days after each save. Jackson writes only non-null properties and drops unknown ones
 * on read, so partial or extended JSON payloads still map. timeout and syncDateTime are never
 * written to or read from JSON. syncedOn comes from the payload, whereas syncDateTime records when
 * this object was created locally.
 */
package id.co.galrirex.fms.uaa.model.redis;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.util.concurrent.TimeUnit;

import javax.persistence.Id;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.springframework.data.redis.core.RedisHash;
import org.springframework.data.redis.core.TimeToLive;
import org.springframework.data.redis.core.index.Indexed;

@Setter
@RedisHash("employeeCrewData")
@NoArgsConstructor
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class EmployeeCrewData implements Serializable {
    /**
     * Lombok's getter and class-level setter are not generated for this field because explicit
     * getTimeout and setTimeout exist; the value is read as days.
     */
    @Getter
    @JsonIgnore
    @TimeToLive(unit = TimeUnit.DAYS)
    private Integer timeout = 30;

    @Id
    @Indexed
    @JsonProperty
    private String id;

    @JsonProperty
    private String companyCode;

    @JsonProperty
    private String number;

    @JsonProperty
    private String nameFirst;

    @JsonProperty
    private String nameLast;

    @JsonProperty
    private String genderCode;

    @JsonProperty
    private String rankCode;

    @JsonProperty
    private String baseCode;

    @JsonProperty
    private LocalDateTime syncedOn;

    /**
     * Defaults to the construction time. An object deserialized from JSON therefore carries the
     * moment it was parsed, not the sync time of the source.
     */
    @JsonIgnore
    private LocalDateTime syncDateTime = LocalDateTime.now();

    public Integer getTimeout() {
        return this.timeout;
    }

    public String getId() {
        return this.id;
    }

    public String getCompanyCode() {
        return this.companyCode;
    }

    public String getNumber() {
        return this.number;
    }

    public String getNameFirst() {
        return this.nameFirst;
    }

    public String getNameLast() {
        return this.nameLast;
    }

    public String getGenderCode() {
        return this.genderCode;
    }

    public String getRankCode() {
        return this.rankCode;
    }

    public String getBaseCode() {
        return this.baseCode;
    }

    public LocalDateTime getSyncedOn() {
        return this.syncedOn;
    }

    public LocalDateTime getSyncDateTime() {
        return syncDateTime;
    }

    /**
     * Ignored on input as well as output, so a payload field named timeout is dropped and cannot
     * change the 30-day expiry.
     */
    @JsonIgnore
    public void setTimeout(Integer timeout) {
        this.timeout = timeout;
    }

    @JsonProperty
    public void setId(String id) {
        this.id = id;
    }

    @JsonProperty
    public void setCompanyCode(String companyCode) {
        this.companyCode = companyCode;
    }

    @JsonProperty
    public void setNumber(String number) {
        this.number = number;
    }

    @JsonProperty
    public void setNameFirst(String nameFirst) {
        this.nameFirst = nameFirst;
    }

    @JsonProperty
    public void setNameLast(String nameLast) {
        this.nameLast = nameLast;
    }

    @JsonProperty
    public void setGenderCode(String genderCode) {
        this.genderCode = genderCode;
    }

    @JsonProperty
    public void setRankCode(String rankCode) {
        this.rankCode = rankCode;
    }

    @JsonProperty
    public void setBaseCode(String baseCode) {
        this.baseCode = baseCode;
    }

    /**
     * Stores whatever timestamp the payload supplies, unchanged; it is unrelated to the local
     * syncDateTime.
     */
    @JsonProperty
    public void setSyncedOn(LocalDateTime syncedOn) {
        this.syncedOn = syncedOn;
    }

    @JsonIgnore
    public void setSyncDateTime(LocalDateTime syncDateTime) {
        this.syncDateTime = syncDateTime;
    }

    /**
     * Prints every field, including timeout and syncDateTime, which are excluded from JSON.
     */
    @Override
    public String toString() {
        return "EmployeeCrewData{timeout=" + this.timeout + ", id='" + this.id + '\'' + ", companyCode='" + this.companyCode + '\'' + ", number='" + this.number + '\'' + ", nameFirst='" + this.nameFirst + '\'' + ", nameLast='" + this.nameLast + '\'' + ", genderCode='" + this.genderCode + '\'' + ", rankCode='" + this.rankCode + '\'' + ", baseCode='" + this.baseCode + '\'' + ", syncedOn=" + this.syncedOn + ", syncDateTime=" + this.syncDateTime + '}';
    }
}
