package app.security;

/**
 * Told when each threat check category starts and ends.
 *
 */
public interface Reportable {

    void onStateChanged(ThreatCategory category, SessionState state);
}
