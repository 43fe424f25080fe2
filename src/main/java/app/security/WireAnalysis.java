/*
 * Checks the current network for interference by fetching a plain-HTTP page and an HTTPS page in
 * parallel and comparing what comes back with expected values. fetchStrippedBody keeps the HTTP
 * body without headers or line breaks. fetchSecureCertificates records public-key pins,
 * certificate SHA-1s and DNs of the server chain, plus the HTTPS body. runAnalysis runs both
 * fetches, asks isLegitimateNetwork for the HTTPS verdict, and on a mismatching HTTP body runs a
 * connectivity probe and a link check. All results live in shared mutable fields, which is why
 * runAnalysis locks the instance.
 */
package app.security;

import android.text.TextUtils;
import android.util.Pair;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.calveria.log.KLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.TrustManager;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public final class WireAnalysis {

    public final String secureUrl;

    public final String insecureUrl;

    /**
     * Matched entry by entry against serverPinHashes in isLegitimateNetwork; a null array makes
     * that method return false.
     */
    public final String[] blockedCertHashes;

    /**
     * Copied from benchmarkBodyHash at construction, so a later change to the static affects only
     * new instances.
     */
    public final String expectedBodyHash;

    /**
     * Stays null until fetchStrippedBody runs, and keeps the raw response when the fetch fails or
     * no header separator is found.
     */
    public String strippedBody = null;

    /**
     * Both error flags start true and are cleared only after a full successful fetch, so before
     * any success both read as failed.
     */
    public boolean secureLoadError = true;

    public boolean insecureLoadError = true;

    /**
     * One slot per certificate in chain order, holding sha256/ followed by Hashes.sha256Base64 of
     * the encoded public key; slots past the number of X509 certificates stay null.
     */
    public String[] serverPinHashes;

    /**
     * Parallel to serverPinHashes, with each entry the lowercased Hashes.sha1Hex of the
     * certificate's DER encoding.
     */
    public String[] serverCertSha1s;

    /**
     * Set from outside; after normalizing, each entry is compared with serverCertSha1s, and null
     * skips that check.
     */
    public String[] deviceProps;

    /**
     * Both DN lists are cleared at the start of each secure fetch, then filled in chain order.
     */
    public final ArrayList<String> subjectDns = new ArrayList<>();

    public final ArrayList<String> issuerDns = new ArrayList<>();

    /**
     * HTTPS body with its lines joined without separators; null unless a secure fetch read it.
     */
    public String responseBody;

    /**
     * Settings: the lowercase hex SHA-1 of the benchmark page, and the URL that answers 204 when
     * the network reaches the internet unhindered.
     */
    public static String benchmarkBodyHash = "a093bcbd72941c3b48e30f5fec3b49bb19b8ae83";

    public static String connectivityUrl = "http://gstatic.com/generate_204";

    /**
     * Both arrays are kept by reference, so later changes by the caller show up here.
     */
    public WireAnalysis(final String secureUrl, final String insecureUrl, final String[] badWireDNs) {
        this.secureUrl = secureUrl;
        this.insecureUrl = insecureUrl;
        blockedCertHashes = badWireDNs;
        expectedBodyHash = benchmarkBodyHash;
    }

    /**
     * Does nothing when variable is false. Otherwise it fetches insecureUrl, using port 80 when
     * the URL names none, and keeps only the text after the first blank line with CRLF pairs
     * removed. For example, a reply of HTTP/1.1 200 OK, a blank line, then two lines a and b ends
     * as ab.
     */
    private Void fetchStrippedBody(boolean variable) {
        if (variable) {
            strippedBody = null;
            insecureLoadError = true;

            try {
                final URL url = new URL(insecureUrl);
                int port = url.getPort();
                if (port == -1) {
                    port = 80;
                }
                final CheckResult result = HttpFetchUtils.requestFollowingRedirects(port,
                        url.getProtocol(),
                        url.getHost(),
                        url.getPath());
                strippedBody = result.message;

                // A failed or active result, or an empty message, returns with insecureLoadError
                // still true.
                if (result.failed || result.active || TextUtils.isEmpty(strippedBody)) {
                    return null;
                }

                // remove headers from the body
                int startIndex = strippedBody.indexOf("\r\n\r\n");
                if (startIndex != -1) {
                    // Adding 4 skips the CR LF CR LF separator itself.
                    strippedBody = strippedBody.substring(startIndex + 4).trim();

                    // now remove CR LF from string
                    strippedBody = strippedBody.replace("\r\n", "").trim();

                    // reset error status
                    insecureLoadError = false;
                }

            } catch (IOException ex) {
                insecureLoadError = true;
                KLog.e("unable to connect to ssl-strip endpoint " + ex);
            }
        }
        return null;
    }

    /**
     * Does nothing when variable is false. Otherwise it connects to secureUrl with 15-second
     * timeouts and no caching, records the chain's pins, SHA-1s and DNs, and reads the body.
     * secureLoadError is set false only when the response code is neither 301 nor 302. Exceptions
     * caught at the end are logged and leave secureLoadError as it was before the call.
     */
    private Void fetchSecureCertificates(boolean variable) {
        if (variable) {
            responseBody = null;
            serverPinHashes = null;
            serverCertSha1s = null;
            subjectDns.clear();
            issuerDns.clear();

            try {
                final URL url = new URL(secureUrl);
                final HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.setUseCaches(false);
                connection.setDefaultUseCaches(false);
                connection.setDoOutput(false);
                connection.setConnectTimeout(15 * 1000);
                connection.setReadTimeout(15 * 1000);
                connection.addRequestProperty("Cache-Control", "no-cache");
                connection.setInstanceFollowRedirects(true);

                // Each entry given to the trust manager is the original string followed by the
                // lowercase Hashes.sha1Hex of its bytes; a null blocked list passes null.
                String[] blockedCerts = null;
                if (blockedCertHashes != null) {
                    blockedCerts = new String[blockedCertHashes.length];
                    for (int i = 0; i < blockedCertHashes.length; i++) {
                        blockedCerts[i] = blockedCertHashes[i] +
                                Hashes.sha1Hex(blockedCertHashes[i].getBytes()).toLowerCase(Locale.ROOT);
                    }
                }

                Certificate[] certs;
                final PinningTrustManager trustManager = new PinningTrustManager(blockedCerts);
                final TrustManager[] trustManagers = new TrustManager[]{trustManager};
                final SSLContext sslContext = SSLContext.getInstance("SSL");
                // Initialize SSL context
                sslContext.init(null, trustManagers, new SecureRandom());
                // Only this connection uses the custom socket factory; other HTTPS connections
                // keep their defaults.
                connection.setSSLSocketFactory(sslContext.getSocketFactory());
                try {
                    // The instrumentation callbacks bracket each network step: about to be sent,
                    // then sent or harvestable, or networkError just before the exception is
                    // rethrown.
                    InstrumentationCallbacks.requestAboutToBeSent(connection);
                    try {
                        connection.connect();
                        InstrumentationCallbacks.requestSent(connection);
                    } catch (IOException ex) {
                        InstrumentationCallbacks.networkError(connection, ex);
                        throw ex;
                    }
                    certs = connection.getServerCertificates();
                } catch (SSLHandshakeException ex) {
                    // fall back to the chain captured by the trust manager
                    KLog.e(ex);
                    certs = trustManager.lastChain;
                }

                // A null or empty chain, including a null lastChain after a handshake failure,
                // returns with serverPinHashes still null, so isLegitimateNetwork reports false.
                final int certCount = certs == null ? 0 : certs.length;
                if (certCount == 0) {
                    return null;
                }

                serverPinHashes = new String[certCount];
                serverCertSha1s = new String[certCount];

                int i = 0;
                for (Certificate extractedCert : certs) {
                    final Object[] objects = new Object[1];
                    objects[0] = extractedCert.getType();
                    KLog.i("Certificate Type {}", objects);
                    // Only X509 certificates fill a slot and advance i.
                    if (extractedCert instanceof X509Certificate) {
                        // generate pin from base64-DER encoding
                        serverPinHashes[i] = "sha256/" + Hashes.sha256Base64(((X509Certificate) extractedCert).getPublicKey().getEncoded());
                        // convert certificate binary blob to sha1 hash
                        serverCertSha1s[i] =
                                Hashes.sha1Hex(((X509Certificate) extractedCert).getEncoded()).toLowerCase(Locale.ROOT);

                        Principal principal =
                                ((X509Certificate) extractedCert).getSubjectDN();
                        final Object[] argsNew = new Object[1];
                        argsNew[0] = principal.getName();
                        KLog.i("Certificate Subject DN {}", argsNew);
                        subjectDns.add(principal.getName());

                        principal = ((X509Certificate) extractedCert).getIssuerDN();
                        final Object[] argsNew1 = new Object[1];
                        argsNew1[0] = principal.getName();
                        KLog.i("Certificate IssuerDn {}", argsNew1);
                        issuerDns.add(principal.getName());
                        ++i;
                    }
                }

                // Lines are appended without their breaks, so the SHA-1 compared later is taken
                // over the joined text.
                StringBuilder stringBuilder = new StringBuilder();
                final InputStreamReader isReader =
                        new InputStreamReader(InstrumentationCallbacks.getInputStream(connection));
                // Creating a BufferedReader object
                final BufferedReader reader = new BufferedReader(isReader);

                String line;
                try {
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                } finally {
                    // Closing in finally releases the streams and the connection even when reading
                    // throws.
                    reader.close();
                    isReader.close();

                    connection.disconnect();
                }

                InstrumentationCallbacks.requestAboutToBeSent(connection);
                int responseCode;
                try {
                    responseCode = connection.getResponseCode();
                    InstrumentationCallbacks.requestHarvestable(connection);
                } catch (IOException ex) {
                    InstrumentationCallbacks.networkError(connection, ex);
                    throw ex;
                }
                // A code of 301 or 302 leaves secureLoadError true; any other code, such as 200 or
                // 404, stores the body and clears the flag.
                if (responseCode != 301) {
                    InstrumentationCallbacks.requestAboutToBeSent(connection);
                    try {
                        responseCode = connection.getResponseCode();
                        InstrumentationCallbacks.requestHarvestable(connection);
                    } catch (IOException ex) {
                        InstrumentationCallbacks.networkError(connection, ex);
                        throw ex;
                    }
                    if (responseCode != 302) {
                        responseBody = stringBuilder.toString();
                        // reset error
                        secureLoadError = false;
                        return null;
                    }
                }

                // oops, all redirections were handled, if service returns these,
                // then that means the endpoint is compromised!
                secureLoadError = true;
                return null;
            } catch (IOException | CertificateEncodingException | NoSuchAlgorithmException | KeyManagementException ex) {
                KLog.e(new StringBuilder("unable to connect to wire analysis endpoint ")
                        .append(ex.toString()).toString());
            }
        }
        return null;
    }

    /**
     * Requests connectivityUrl through HttpFetchUtils.requestWithProxy, using port 80 when none is
     * given. It returns the status code paired with a flag that is true when no message came back
     * or the result is active. An IOException gives (-1, true).
     */
    public static Pair<Integer, Boolean> probeHttpConnectivity() {
        try {
            final URL url = new URL(connectivityUrl);
            final CheckResult result = HttpFetchUtils.requestWithProxy(url.getPort() == -1 ? 80 : url.getPort(), url.getProtocol(), url.getHost(), url.getPath());
            return new Pair<>(result.code, result.message == null || result.active);

        } catch (IOException e) {
            KLog.e("unable to connect to " + connectivityUrl, e);
        }

        return new Pair<>(-1, true);
    }

    /**
     * Needs a successfully stripped body with exactly two anchor elements. Each pass overwrites
     * res, so the answer is whether the last of the two hrefs starts with http:. One link, three
     * links or a load error all give false.
     */
    public final boolean hasHttpDowngradeLink() {
        boolean res = false;
        if (!insecureLoadError) {
            final Document doc = Jsoup.parse(strippedBody);
            Elements links = doc.select("a");

            if (links.size() == 2) {
                for (Element link : links) {
                    res = link.attr("href").startsWith("http:");
                }
            }
        }
        return res;
    }

    /**
     * Returns true only when pins were captured, a blocked list exists and none of its entries
     * equals a pin, the secure load succeeded, the body's SHA-1 equals expectedBodyHash, and no
     * normalized deviceProps entry equals a certificate SHA-1.
     */
    public final boolean isLegitimateNetwork() {
        if (serverPinHashes == null) {
            return false;
        }
        // check against incoming cert list
        if (blockedCertHashes != null) {
            for (String incomingCertHash : blockedCertHashes) {
                for (String serverPinHash : serverPinHashes) {
                    if (incomingCertHash.equals(serverPinHash)) {
                        return false;
                    }
                }
            }
        } else {
            // no incoming certs
            return false;
        }

        // check for connection or server error
        if (secureLoadError) {
            return false;
        }

        if (responseBody == null) {
            return false;
        }

        if (!Hashes.sha1Hex(responseBody.getBytes()).equals(expectedBodyHash)) {
            return false;
        }

        if (deviceProps != null) {
            for (String certSha1 : serverCertSha1s) {
                for (String deviceProp : deviceProps) {
                    // just cleanup the deviceProps
                    deviceProp = deviceProp.trim().replace(" ", "").toLowerCase(Locale.ROOT);
                    if (certSha1.equals(deviceProp)) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * @param insecureUrlRequired will be true if insecureUrl is going to be probed
     * @param secureUrlRequired will be true if secureUrl is going to be probed
     * @return indicates the result of the test to outside world
     */
    public final FlagSet runAnalysis(final boolean insecureUrlRequired, final boolean secureUrlRequired) {
        // The lock keeps two overlapping analyses on one instance from resetting each other's
        // shared fields partway through.
        synchronized (this) {
            FlagSet result = new FlagSet();

            long currentTime = System.nanoTime();
            // A new two-thread pool per call runs both fetches at once; invokeAll returns once
            // both finish or 15 seconds pass, and cancels any task still running.
            ExecutorService executor = Executors.newFixedThreadPool(2);
            Callable<Void> t1 = () -> fetchStrippedBody(insecureUrlRequired);
            Callable<Void> t2 = () -> fetchSecureCertificates(secureUrlRequired);
            List<Callable<Void>> tasks = new ArrayList<>();
            tasks.add(t1);
            tasks.add(t2);

            try {
                executor.invokeAll(tasks, 15L, TimeUnit.SECONDS);
                executor.shutdown();

                // Nanoseconds divided by 1e9 give seconds, so 2,500,000,000 ns is logged as 2.5.
                float elapsedTimeSec = (System.nanoTime() - currentTime) / 1000000000f;
                KLog.d(String.format(Locale.ROOT, "WireAnalysis (Both Secure & Insecure) Took %f", elapsedTimeSec));

                // rooted holds the HTTPS-side verdict from isLegitimateNetwork, whatever the
                // plain-HTTP checks decide.
                result.rooted = isLegitimateNetwork();
                // Only a stripped, non-empty body is compared; if its SHA-1 equals
                // expectedBodyHash, hooked, emulated and debugged are left as they were.
                if (!insecureLoadError && !TextUtils.isEmpty(strippedBody)) {

                    // plain http body differs from the expected content
                    if (!Hashes.sha1Hex(strippedBody.getBytes()).equals(expectedBodyHash)) {

                        // The second value is true when the probe got no message, got an active
                        // result, or hit an IOException.
                        final Pair<Integer, Boolean> httpResult = probeHttpConnectivity();
                        int hostBinding = httpResult.first;
                        boolean httpError = httpResult.second;
                        // When the probe fails, hooked is still false here, so emulated comes from
                        // the link check, and debugged is set only if the body also contains all
                        // three marker strings.
                        if (httpError) {
                            if (!result.hooked) {
                                result.emulated = hasHttpDowngradeLink();
                            }
                            if (!result.emulated && !result.hooked) {
                                if (strippedBody.contains("1158549.4158549")
                                        && strippedBody.contains("google.com") && strippedBody.contains("facebook.com")) {
                                    KLog.d("fallback - content manipulation detected!");
                                    result.debugged = true;
                                }
                            }

                        } else {
                            // A reachable probe answering anything but 204, such as 200 or 302,
                            // sets hooked and skips the link check; with a 204 and no downgrade
                            // link, the mismatching body alone sets debugged.
                            result.hooked = hostBinding != 204;
                            if (!result.hooked) {
                                result.emulated = hasHttpDowngradeLink();
                            }

                            if (!result.emulated && !result.hooked) {
                                result.debugged = true;
                            }
                        }
                    }
                }

                KLog.e(String.format(Locale.ROOT, "Wire Load Error Status %s, Insecure URL Load Status %s",
                        secureLoadError, insecureLoadError));
            } catch (InterruptedException e) {
                // On interruption the pool is shut down and the new FlagSet is returned without
                // any field having been set.
                executor.shutdown();
                KLog.e(e);
            }
            return result;
        }
    }

    /**
     * Returns a copy so callers cannot change the stored array; it is null before any chain is
     * captured and after a secure fetch resets it.
     */
    public final String[] getServerCertSha1s() {
        return serverCertSha1s != null ? Arrays.copyOf(serverCertSha1s, serverCertSha1s.length) : null;
    }
}
