/*
 * Caches one driver record as a Redis hash in the driverData keyspace, keyed by uuid, with a
 * per-instance time-to-live of 30 days. Its fields carry javax.persistence column metadata and are
 * exposed to Jackson through @JsonProperty. syncDateTime is stamped with the local time at
 * construction and kept out of JSON. Every property has a plain getter and setter with no checks.
 */
package id.co.galrirex.fms.uaa.model.redis;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.time.LocalDateTime;
import java.util.concurrent.TimeUnit;

import javax.persistence.Column;

import org.springframework.data.annotation.Id;
import org.springframework.data.redis.core.RedisHash;
import org.springframework.data.redis.core.TimeToLive;

@RedisHash("driverData")
public class DriverData {
    /**
     * Read as the key's expiry in days, so the default 30 expires a saved driver a month after the
     * save. A value passed to setTimeout changes the lifetime applied at the next save.
     */
    @TimeToLive(unit = TimeUnit.DAYS)
    Integer timeout = 30;

    @Id
    @JsonProperty
    private String uuid;

    /**
     * The nullable and unique settings are column metadata only. Nothing in this class checks
     * them, so a null fullName or a repeated employeeNo is stored as given.
     */
    @Column(name = "full_name", nullable = false)
    @JsonProperty
    private String fullName;

    @Column(name = "employee_no", nullable = false, unique = true)
    @JsonProperty
    private String employeeNo;

    @Column(name = "phone")
    @JsonProperty
    private String phone;

    @Column(name = "address")
    @JsonProperty
    private String address;

    @Column(name = "no_sim")
    @JsonProperty
    private String noSim;

    @Column(name = "sim_effective_date")
    @JsonProperty
    private LocalDateTime simEffectiveDate;

    @Column(name = "sim_expiry_date")
    @JsonProperty
    private LocalDateTime simExpiryDate;

    @Column(name = "no_sita")
    @JsonProperty
    private String noSita;

    @Column(name = "sita_effective_date")
    @JsonProperty
    private LocalDateTime sitaEffectiveDate;

    @Column(name = "sita_expiry_date")
    @JsonProperty
    private LocalDateTime sitaExpiryDate;

    /**
     * A new instance starts as Active and not deleted; isDeleted is a one-character flag whose
     * default is N.
     */
    @Column(name = "status")
    @JsonProperty
    private String status = "Active";

    @Column(name = "is_deleted", length = 1)
    @JsonProperty
    private String isDeleted = "N";

    /**
     * Set when the object is built, including when Jackson builds it from JSON, and ignored by
     * Jackson in both directions. The Redis mapping does not use Jackson, so the value is still
     * saved with the hash.
     */
    @JsonIgnore
    private LocalDateTime syncDateTime = LocalDateTime.now();

    public void setTimeout(Integer timeout) {
        this.timeout = timeout;
    }

    @JsonProperty
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @JsonProperty
    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    @JsonProperty
    public void setEmployeeNo(String employeeNo) {
        this.employeeNo = employeeNo;
    }

    @JsonProperty
    public void setPhone(String phone) {
        this.phone = phone;
    }

    @JsonProperty
    public void setAddress(String address) {
        this.address = address;
    }

    @JsonProperty
    public void setNoSim(String noSim) {
        this.noSim = noSim;
    }

    @JsonProperty
    public void setSimEffectiveDate(LocalDateTime simEffectiveDate) {
        this.simEffectiveDate = simEffectiveDate;
    }

    @JsonProperty
    public void setSimExpiryDate(LocalDateTime simExpiryDate) {
        this.simExpiryDate = simExpiryDate;
    }

    @JsonProperty
    public void setNoSita(String noSita) {
        this.noSita = noSita;
    }

    @JsonProperty
    public void setSitaEffectiveDate(LocalDateTime sitaEffectiveDate) {
        this.sitaEffectiveDate = sitaEffectiveDate;
    }

    @JsonProperty
    public void setSitaExpiryDate(LocalDateTime sitaExpiryDate) {
        this.sitaExpiryDate = sitaExpiryDate;
    }

    @JsonProperty
    public void setStatus(String status) {
        this.status = status;
    }

    @JsonProperty
    public void setIsDeleted(String isDeleted) {
        this.isDeleted = isDeleted;
    }

    /**
     * Also excluded from JSON input, so only code can replace the construction time.
     */
    @JsonIgnore
    public void setSyncDateTime(LocalDateTime syncDateTime) {
        this.syncDateTime = syncDateTime;
    }

    public Integer getTimeout() {
        return timeout;
    }

    public String getUuid() {
        return uuid;
    }

    public String getFullName() {
        return fullName;
    }

    public String getEmployeeNo() {
        return employeeNo;
    }

    public String getPhone() {
        return phone;
    }

    public String getAddress() {
        return address;
    }

    public String getNoSim() {
        return noSim;
    }

    public LocalDateTime getSimEffectiveDate() {
        return simEffectiveDate;
    }

    public LocalDateTime getSimExpiryDate() {
        return simExpiryDate;
    }

    public String getNoSita() {
        return noSita;
    }

    public LocalDateTime getSitaEffectiveDate() {
        return sitaEffectiveDate;
    }

    public LocalDateTime getSitaExpiryDate() {
        return sitaExpiryDate;
    }

    public String getStatus() {
        return status;
    }

    public String getIsDeleted() {
        return isDeleted;
    }

    public LocalDateTime getSyncDateTime() {
        return syncDateTime;
    }
}
