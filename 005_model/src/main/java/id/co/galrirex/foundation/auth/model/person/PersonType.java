package id.co.galrirex.foundation.auth.model.person;

/**
 * These enum used when we want to extend our user ( using @Inheritance(strategy=InheritanceType.JOINED) )
 * AGENT
 * EMPLOYEE
 *
 */
public enum PersonType {
    /**
     * Tells which JOINED subclass table extends a PERSON row.
     */
    AGENT,
    EMPLOYEE
}
