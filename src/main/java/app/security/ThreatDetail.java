package app.security;

public final class ThreatDetail {

    public ThreatCategory category;
    public String detail;
    public String source;
    public boolean active;

    /**
     * Defaults are empty detail and source, inactive, and category NETWORK.
     */
    public ThreatDetail() {
        this.detail = "";
        this.source = "";
        this.active = false;
        setCategory(ThreatCategory.NETWORK);
    }

    public final String toString() {
        // A null detail prints only the category. Otherwise all four fields are joined by " , ". A
        // null category throws.
        if (this.detail != null) {
            return this.category.toString() + " , " + this.detail + " , " + this.source + " , " + this.active;
        }
        return this.category.toString();
    }

    public final void setCategory(ThreatCategory category) {
        this.category = category;
    }
}
