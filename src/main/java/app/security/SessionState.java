/*
 * Two session lifecycle states, STARTED and ENDED, in that ordinal order.
 */
package app.security;

public enum SessionState {
    STARTED,
    ENDED
}
