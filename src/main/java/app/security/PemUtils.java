package app.security;

import java.io.IOException;
import java.io.StringWriter;
import java.security.cert.X509Certificate;

import org.spongycastle.openssl.jcajce.JcaPEMWriter;

/**
 * Utilities for serializing certificates into PEM Format
 * */
public abstract class PemUtils {

    /**
     * Write the certificate in PEM format (Base64 encoded)
     * */
    public static String toPem(final X509Certificate certificate) throws IOException {
        StringWriter str = new StringWriter();

        // Closing the writer flushes the PEM text into str, which is why the string is read only
        // after the try block.
        try (JcaPEMWriter pem = new JcaPEMWriter(str)) {
            pem.writeObject(certificate);
        }
        return str.toString();
    }
}
