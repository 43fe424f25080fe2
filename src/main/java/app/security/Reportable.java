package app.security;

/**
 * Marker interface for reportable types.
 *
 */
public interface Reportable {

}
