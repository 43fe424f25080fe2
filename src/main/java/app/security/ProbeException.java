/*
 * Checked exception that carries a message and no cause.
 */
package app.security;

public final class ProbeException extends Exception
{
    public ProbeException(String message) {
        super(message);
    }
}
