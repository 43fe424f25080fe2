/*
 * Threat categories whose toString returns the same text as the constant name, for example
 * "NETWORK".
 */
package app.security;

public enum ThreatCategory {

    NETWORK("NETWORK"),
    DEVICE("DEVICE"),
    APPLICATION("APPLICATION"),
    UNKNOWN("UNKNOWN");

    private final String text;

    ThreatCategory(String value) {
        text = value;
    }

    public String toString() { return this.text; }
}
