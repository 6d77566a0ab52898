package id.co.galrirex.foundation.auth.model;

/**
 * Human galrirex foundation base status
 *
 */
public enum UserStatus {
    /**
     * Active user
     */
    ACTIVE("Active"),

    /**
     * Inactive user
     */
    INACTIVE("Inactive"),

    /**
     * Temporary user
     */
    TEMP("Temporary"),

    /**
     * Deleted user
     */
    REMOVED("Removed"),

    /**
     * Suspend user
     */
    SUSPEND("Suspend"),

    /**
     * Waiting for approval
     */
    WAITING_APPROVAL("Waiting Approval"),

    /**
     * Registration rejected
     */
    REGISTRATION_REJECTED("Registration Rejected");

    /**
     * Human-readable label set once per constant; toString returns it, while name() keeps the
     * constant name.
     */
    private String desc;

    public String getDesc() {
        return desc;
    }

    private UserStatus(String desc) {
        this.desc = desc;
    }

    /**
     * Returns the label, so string concatenation shows "Waiting Approval" rather than
     * WAITING_APPROVAL.
     */
    @Override
    public String toString() {
        return this.getDesc();
    }

}
