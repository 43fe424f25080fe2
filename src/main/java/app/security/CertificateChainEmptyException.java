/*
 * Checked exception whose message is always the fixed empty-chain hint; no constructor accepts
 * another message.
 */
package app.security;

public final class CertificateChainEmptyException extends Exception {
    private static final String ERROR_MESSAGE_WITH_HELP = "Certificate chain is empty. Did you generate?";
    public CertificateChainEmptyException() {
        super(ERROR_MESSAGE_WITH_HELP);
    }
}
