package app.security;

/**
 * What the network engine reports its results to; the threat monitor.
 */
public interface ThreatListener {
}
