package app.security;

/**
 * Marks the callback that a pattern prompt reports its result to.
 */
public interface ThreatSignal {
}
