package app.security;

/**
 * Severity of a report. Parcelled by name().
 */
public enum RiskLevel {
    LOW,
    MEDIUM,
    HIGH
}
