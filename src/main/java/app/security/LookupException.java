/*
 * Checked exception that carries only a message string.
 */
package app.security;

public final class LookupException extends Exception {
    public LookupException(String message) {
        super(message);
    }
}
