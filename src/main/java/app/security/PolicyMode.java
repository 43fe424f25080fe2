package app.security;

public enum PolicyMode {
    NONE("any"),
    ONLY_ALLOW("allowed"),
    DISALLOW("disallowed");

    private final String text;

    PolicyMode(String str) {
        this.text = str;
    }

    /**
     * Gives the short text ("any", "allowed", "disallowed"). toStringForReason gives wording such
     * as "only allow".
     */
    @Override // java.lang.Enum
    public String toString() {
        return this.text;
    }

    public String toStringForReason() {
        if (equals(ONLY_ALLOW)) {
            return "only allow";
        }
        if (equals(DISALLOW)) {
            return "disallow";
        }
        return "any";
    }
}
