/*
 * Salutation constants, each with a display text, plus a reverse lookup from that text.
 */
package id.co.galrirex.foundation.auth.model.person;

public enum Title {
    MR("Mr."), MRS("Mrs."), MS("Ms.");

    private final String titleName;

    Title(String titleName) {
        this.titleName = titleName;
    }

    public String getTitleName() {
        return this.titleName;
    }

    /**
     * Scans the constants in order, comparing the exact, case-sensitive text: "Mrs." gives MRS,
     * while "mrs." or null gives null.
     */
    public static Title fromTitleName(String titleName) {
        for (Title t : values()) {
            if (t.getTitleName().equals(titleName)) {
                return t;
            }
        }
        return null;
    }
}
