package app.security;

/**
 * Marks the callback that a biometric prompt reports its result to.
 */
public interface ThreatMarker {
}
