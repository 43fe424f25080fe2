package app.security;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Trust manager that rejects a server chain when the public key hash of any
 * of its certificates is in the given list, and otherwise accepts it. The
 * last checked chain is kept.
 *
 */
public final class PinningTrustManager implements X509TrustManager {

    public final String[] pinnedHashes;

    public X509Certificate[] lastChain;

    public PinningTrustManager(String[] pinnedHashes) {
        this.pinnedHashes = pinnedHashes;
    }

    public void checkClientTrusted(X509Certificate[] cert, String authType) {

    }

    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException  {
        lastChain = chain;

        for (X509Certificate cert: chain) {
            byte[] publicKey = cert.getPublicKey().getEncoded();
            String hash = "sha256/" + Hashes.sha256Base64(publicKey);

            for (String pinnedHash: pinnedHashes) {
                if (pinnedHash.equals(hash)) {
                    throw new CertificateException("not valid certificate");
                }
            }
        }
    }

    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }

}
