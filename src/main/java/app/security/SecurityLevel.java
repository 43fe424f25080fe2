/*
 * Ordered rating from LOW to HIGH, plus a separate UNKNOWN value.
 */
package app.security;

public enum SecurityLevel {
    LOW,
    MEDIUM,
    HIGH,
    UNKNOWN
}
