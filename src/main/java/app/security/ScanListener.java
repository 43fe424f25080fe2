/*
 * Marker interface that declares no methods for implementers.
 */
package app.security;

public interface ScanListener {
}
