package app.security;

/**
 * A failed check of the attestation certificate chain, with its reason as the message.
 */
public final class WrappedCheckException extends Exception {
    public WrappedCheckException(String message) {
        super(message);
    }
}
