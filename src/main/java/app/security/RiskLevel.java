package app.security;

/**
 * Severity of a reported threat; parcels carry it by name.
 */
public enum RiskLevel {
    LOW,
    MEDIUM,
    HIGH
}
