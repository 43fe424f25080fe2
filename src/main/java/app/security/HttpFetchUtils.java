/*
 * Sends a plain HTTP GET over a raw socket and parses the reply into a CheckResult.
 * requestWithProxy asks the default ProxySelector for a proxy and, when one is given, tunnels
 * through it with CONNECT. It then writes the request, reads until the body length given by
 * Content-Length is reached or the stream ends, and fills in the status code, headers and raw
 * text. A 4xx or 5xx status marks the result active. requestFollowingRedirects calls it
 * repeatedly, moving to the Location of each 301, 302 or 308 reply, for at most five requests.
 */
package app.security;

import android.net.Uri;
import android.text.TextUtils;

import com.calveria.log.KLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.Socket;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public abstract class HttpFetchUtils {

    /**
     * Throws IOException when the socket cannot connect or its streams cannot be opened; read
     * failures after sending are logged, and whatever was read is kept.
     */
    public static CheckResult requestWithProxy(int port, String protocol, String host, String path) throws IOException {
        KLog.d("MTDUtils", "Connecting to %s, %s, %s, %s", protocol, host, port, path);
        InetSocketAddress proxyAddress = null;
        CheckResult result = new CheckResult();
        ProxySelector selector = ProxySelector.getDefault();
        try {
            List<Proxy> proxies = selector.select(new URI(String.format(Locale.ROOT, "%s://%s:%s/", protocol, host, port)));
            if (proxies != null) {
                for (int k = 0; k < proxies.size(); ++k) {
                    Proxy proxy = proxies.get(k);
                    // The first non-null entry decides, and a DIRECT entry has a null address,
                    // which also leads to a direct connection.
                    if (proxy != null) {
                        proxyAddress = (InetSocketAddress) proxy.address();
                        break;
                    }
                }
            }
        } catch (URISyntaxException e) {
            KLog.e(e);
        }
        String proxyResult = null;
        boolean proxyOk = false;
        Socket socket = new Socket();
        // Each blocking read waits at most five seconds; a timeout raises an IOException that the
        // read blocks below catch.
        socket.setSoTimeout(5000);
        if (proxyAddress != null) {
            // Rebuilding the address from the host name and port makes InetSocketAddress resolve
            // the name again before connecting.
            proxyAddress = new InetSocketAddress(proxyAddress.getHostName(), proxyAddress.getPort());
            socket.connect(proxyAddress, 5000);
        } else {
            socket.connect(new InetSocketAddress(host, port), 5000);
        }
        InputStream input = socket.getInputStream();
        PrintWriter output = new PrintWriter(socket.getOutputStream(), true);
        if (proxyAddress != null) {
            // With a proxy, CONNECT asks it to open a tunnel to host:port, and the GET below is
            // then sent through that tunnel on the same socket.
            output.println(String.format(Locale.ROOT, "CONNECT %s:%d HTTP/1.1", host, port));
            output.println(String.format(Locale.ROOT, "Host: %s:%d", host, port));
            output.println();
            if (input != null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try {
                    // Only one read of up to 1048 bytes is made, and any reply text containing
                    // "200", such as "HTTP/1.1 200 Connection established", counts as success.
                    byte[] cache = new byte[1048];
                    int n = input.read(cache);
                    if (n > 0) {
                        out.write(cache, 0, n);
                    }
                    proxyResult = out.toString("UTF-8");
                    KLog.d(proxyResult);
                    proxyOk = proxyResult.contains("200");
                } catch (IOException e) {
                    KLog.e(e);
                }
            }
        }
        // If the proxy refused or sent nothing, the result is returned as freshly constructed,
        // with no message or code set here.
        if (proxyAddress != null && !proxyOk) {
            KLog.d("MTDUtils", "Unable to connect to proxy. Proxy Address %s. Proxy Response %s, Exiting ...", proxyAddress, proxyResult);
            output.close();
            socket.close();
            return result;
        }
        if (!TextUtils.isEmpty(path) && path.startsWith("/")) {
            // The leading "/" is dropped, so path "/a/b" is requested as "GET /a/b".
            path = path.substring(1);
        }
        output.println(String.format(Locale.ROOT, "GET /%s HTTP/1.1", path));
        output.println(String.format(Locale.ROOT, "Host: %s:%d", host, port));
        output.println("Cache-Control: no-cache");
        // Asking the server to close after replying lets the loop below end on end of stream when
        // no Content-Length is sent.
        output.println("Connection: Close");
        output.println();
        String outputContent = null;
        if (input != null) {
            StringBuilder content;
            content = new StringBuilder();
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try {
                // i holds the parsed Content-Length and stays -1 until such a header is seen, so
                // the length check never ends the loop before then.
                int i = -1;
                while (true) {
                    int endOfHeader = content.indexOf("\r\n\r\n");
                    // Stops once the blank line ending the headers is present and the text after
                    // it has at least i characters, or at once when i is 0; e.g. with
                    // Content-Length 12, reading goes on until twelve characters follow the CRLF
                    // CRLF.
                    if (endOfHeader != -1 && i != -1) {
                        int endOfContentHeader = endOfHeader + 4;
                        if (i == 0) {
                            break;
                        } else if (endOfContentHeader < content.length()) {
                            int clength = content.substring(endOfContentHeader).length();
                            if (clength >= i) {
                                break;
                            }
                        }
                    }
                    byte[] cache = new byte[1048];
                    int cl = input.read(cache);
                    if (cl == -1) {
                        break;
                    }
                    if (cl > 0) {
                        raw.write(cache, 0, cl);
                        // The whole byte buffer is decoded again after each read, so a UTF-8
                        // character split across two reads decodes correctly once both halves
                        // arrive.
                        content.setLength(0);
                        content.append(new String(raw.toByteArray(), StandardCharsets.UTF_8));
                    }
                    // Headers are rescanned on every pass, and only a line that splits into
                    // exactly two parts named exactly Content-Length sets i, e.g. "Content-Length:
                    // 12" gives 12; an unparsable value leaves i unchanged.
                    String[] responseStrs = content.toString().split("\r\n");
                    for (int k = 0; k < responseStrs.length; ++k) {
                        String kv = responseStrs[k];
                        String[] kvStrs = kv.split(":");
                        if (kvStrs.length == 2 && kvStrs[0].equals("Content-Length")) {
                            String v = kvStrs[1].trim();
                            try {
                                i = Integer.parseInt(v);
                            } catch (NumberFormatException e) {
                                KLog.e(e);
                            }
                            break;
                        }
                    }
                }
            } catch (IOException e) {
                KLog.e(e);
            }
            // Text read before a timeout or other read error is still kept as the message.
            outputContent = content.toString();
        }
        result.message = outputContent;
        output.close();
        socket.close();
        if (outputContent != null) {
            // Lines are split on LF, so each keeps its trailing CR, and the line that is only CR
            // marks the end of the headers; the first line gives the code, e.g. "HTTP/1.1 302
            // Found" yields 302.
            String[] responseStrs = outputContent.split("\n");
            if (responseStrs.length > 0) {
                for (int j = 0; j < responseStrs.length; ++j) {
                    if (j == 0) {
                        String[] firstLine = responseStrs[0].split(" ");
                        if (firstLine.length > 1) {
                            try {
                                result.code = Integer.parseInt(firstLine[1]);
                            } catch (NumberFormatException e) {
                                KLog.e(e);
                            }
                        }
                    } else if (!responseStrs[j].equals("\r")) {
                        String[] kv = responseStrs[j].split(":");
                        if (kv.length >= 2 && !TextUtils.isEmpty(kv[0]) && !TextUtils.isEmpty(kv[1])) {
                            StringBuilder value = new StringBuilder();
                            if (kv.length >= 3) {
                                for (int k = 1; k < kv.length; ++k) {
                                    value.append(kv[k].trim());
                                    if (k != kv.length - 1) {
                                        value.append(":");
                                    }
                                }
                            } else {
                                value.append(kv[1].trim());
                            }
                            String key = kv[0].trim();
                            String v = value.toString();
                            result.values.put(key, v);
                        }
                    } else {
                        break; // end of headers
                    }
                }
            }
        }
        KLog.d(outputContent);
        // Statuses 400 to 599 set active, a code of -1 returns without touching active, and any
        // other code clears it.
        if (result.code >= 400 && result.code < 600) {
            result.active = true;
        } else if (result.code == -1) {
            return result;
        } else {
            result.active = false;
        }
        return result;
    }

    /**
     * Throws any IOException that requestWithProxy throws for a request in the chain.
     */
    public static CheckResult requestFollowingRedirects(int port, String protocol, String host, String path) throws IOException {
        StringBuilder paths = new StringBuilder(path);
        CheckResult result = new CheckResult();
        // At most five requests are made, and after five redirects the last redirect response is
        // returned as it is.
        for (int count = 0; count < 5; ++count) {
            // The check runs before every request, including the first, because the socket code
            // speaks plain text only; the result returned then is the previous response, or an
            // empty one, marked failed.
            if (protocol.equals("https")) {
                KLog.d("Protocol switched to https!", protocol, host, port);
                result.failed = true;
                break;
            }
            result = requestWithProxy(port, protocol, host, paths.toString());
            // Only 301, 302 and 308 are followed; other codes, or a redirect without a Location
            // value, end the loop at the break below.
            if (result.code == 301 || result.code == 302 || result.code == 308) {
                // The header map is looked up with two exact spellings only, Location and
                // location.
                String location = (String) result.values.get("Location");
                if(location == null){
                    location = (String) result.values.get("location");
                }
                if (!TextUtils.isEmpty(location)) {
                    Uri uri = Uri.parse(location);
                    if (location.startsWith("http")) {
                        // 完整url
                        protocol = uri.getScheme();
                        host = uri.getHost();
                        port = uri.getPort();
                        if (port == -1 && protocol.equals("http")) {
                            port = 80;
                        }
                        paths = new StringBuilder(uri.getPath());
                        Set<String> queryParameterNames = uri.getQueryParameterNames();
                        if (queryParameterNames != null && !queryParameterNames.isEmpty()) {
                            paths.append("?").append(uri.getEncodedQuery());
                            KLog.d(paths);
                        }
                    } else {
                        // 非完整url
                        paths = new StringBuilder(location);
                    }
                    // Either branch requests the new target on the next pass, and a relative
                    // Location keeps the current host and port.
                    continue;
                }
            }
            break;
        }
        return result;
    }

}
