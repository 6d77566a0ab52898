/*
 * Abstract JPA entity for the PERSON table; with JOINED inheritance each subclass keeps its own
 * columns in a separate table joined on this id. It holds the name parts, an optional salutation,
 * the sex (default M) and an optional picture. getFullName and getFullNameWithSalutation build
 * display text from the non-empty parts only, and return null instead of a blank string.
 */
package id.co.galrirex.foundation.auth.model.person;

import com.fasterxml.jackson.annotation.JsonProperty;

import id.co.galrirex.foundation.base.model.IdBasedModel;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.Lob;
import javax.persistence.Table;

import org.apache.commons.lang3.StringUtils;

/**
 * Model person,
 * using JOINED strategies to extends 
 *
 */
@Entity
@Table(name = "PERSON")
@Inheritance(strategy=InheritanceType.JOINED)
public abstract class Person extends IdBasedModel<Long> {

	private static final long serialVersionUID = 133448330468550459L;

	/**
	 * The database identity column assigns the value on insert, so it stays null on a new, unsaved
	 * instance.
	 */
	@Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "id")
    protected Long id;

    /**
     * Stored as the constant name, so renaming a PersonType constant breaks reading existing rows;
     * the column is non-null, so it must be set before saving.
     */
    @Column(name = "PERSON_TYPE", insertable = true, updatable = true, nullable = false)
    @Enumerated(EnumType.STRING)
    protected PersonType personType;

    @Column(name = "SALUTATION", nullable = true)
    @Enumerated(EnumType.STRING)
    protected Title salutation;

    @JsonProperty("firstName")
    @Column(name = "FIRST_NAME", length = 255, nullable = false)
    protected String firstName;

    @JsonProperty("middleName")
    @Column(name = "MIDDLE_NAME", length = 255, nullable = true)
    protected String middleName;

    @JsonProperty("lastName")
    @Column(name = "LAST_NAME", length = 255, nullable = true)
    protected String lastName;

    /**
     * Stored by constant name in a one-character column, so only single-letter constant names fit.
     */
    @Column(name = "SEX", length = 1, nullable = false)
    @Enumerated(EnumType.STRING)
    protected Sex sex = Sex.M;

    /**
     * Large-object column; the getter and setter hand over this same array without copying it.
     */
    @Lob
    @Column(name = "PICTURE", nullable = true)
    private byte[] picture;

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    public PersonType getPersonType() {
        return personType;
    }

    public void setPersonType(PersonType personType) {
        this.personType = personType;
    }

    public Title getSalutation() {
        return salutation;
    }

    public void setSalutation(Title salutation) {
        this.salutation = salutation;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public Sex getSex() {
        return sex;
    }

    public void setSex(Sex sex) {
        this.sex = sex;
    }

    public byte[] getPicture() {
        return picture;
    }

    public void setPicture(byte[] picture) {
        this.picture = picture;
    }

    /**
     * Joins the parts with single spaces, skipping null or empty ones: "John", null, "Doe" gives
     * "John Doe". With an empty firstName and middleName "A", the result is " A", with a leading
     * space.
     */
    public String getFullName() {
        StringBuilder sb = new StringBuilder();
        
        if (StringUtils.isNotEmpty(firstName)) {
            sb.append(firstName); 
        }
           
        if (StringUtils.isNotEmpty(middleName)) { 
        		sb.append(" ");
            sb.append(middleName); 
        }
        
        if (StringUtils.isNotEmpty(lastName)) {
        		sb.append(" ");
            sb.append(lastName);
        }

        String fullName = sb.toString();
        // isNotEmpty does not trim, so a firstName of "  " is appended. The whitespace check turns
        // such all-blank results, and the empty result when every part is missing, into null.
        if (fullName == null || "".equals(StringUtils.deleteWhitespace(fullName))) {
            fullName = null;
        }

        return fullName;
    }
    
    /**
     * Starts with the salutation text, then adds a space before each non-empty name part: MR,
     * "John", null, "Doe" gives "Mr. John Doe". Without a salutation the result keeps a leading
     * space, as in " John Doe".
     */
    public String getFullNameWithSalutation() {
        StringBuilder sb = new StringBuilder();
        
        if (salutation != null) {
            sb.append(salutation.getTitleName());
        }
        
        if (StringUtils.isNotEmpty(firstName)) { sb.append(" ").append(firstName); }
        if (StringUtils.isNotEmpty(middleName)) { sb.append(" "); sb.append(middleName); }
        if (StringUtils.isNotEmpty(lastName)) { sb.append(" "); sb.append(lastName); }

        String fullName = sb.toString();
        // A salutation-less, all-blank result collapses to null here, as in getFullName.
        if (fullName == null || "".equals(StringUtils.deleteWhitespace(fullName))) {
            fullName = null;
        }

        return fullName;
    }
}
