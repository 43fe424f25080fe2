/*
 * Two constants; their declaration order gives NETWORK ordinal 0 and SYSTEM ordinal 1.
 */
package app.security;

public enum ScanSource {
    NETWORK,
    SYSTEM;
}
