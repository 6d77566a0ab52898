package id.co.galrirex.foundation.auth.model.person;

/**
 * Stored by name in a one-character column, so every constant keeps a one-letter name.
 */
public enum Sex {
    /**
     * Renaming a constant leaves rows stored under the old letter unreadable as this enum.
     */
    M,
    F
}
