/*
 * Checked exception that carries only a detail message, passed to the superclass.
 */
package app.security;

public final class ScanException extends Exception {
    public ScanException(String message) {
        super(message);
    }
}
