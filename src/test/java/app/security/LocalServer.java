package app.security;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.function.Function;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * A server on 127.0.0.1 and a free port for the tests: each request's path goes to the handler,
 * whose text is sent back as the whole response. With a key store it speaks TLS.
 */
final class LocalServer implements AutoCloseable {
  private final ServerSocket socket;
  private final String scheme;

  LocalServer(KeyStore keyStore, Function<String, String> handler) throws Exception {
    if (keyStore != null) {
      KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
      kmf.init(keyStore, PASSWORD.toCharArray());
      SSLContext ssl = SSLContext.getInstance("TLS");
      ssl.init(kmf.getKeyManagers(), null, null);
      socket = ssl.getServerSocketFactory().createServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
      scheme = "https";
    } else {
      socket = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
      scheme = "http";
    }
    Thread thread = new Thread(() -> {
      while (!socket.isClosed()) {
        try (Socket client = socket.accept()) {
          String path = readRequestPath(client.getInputStream());
          OutputStream out = client.getOutputStream();
          out.write(handler.apply(path).getBytes(StandardCharsets.UTF_8));
          out.flush();
        } catch (Exception e) {
          // a closed server or a client that gave up: the next accept decides
        }
      }
    });
    thread.setDaemon(true);
    thread.start();
  }

  String url(String path) {
    return scheme + "://127.0.0.1:" + socket.getLocalPort() + path;
  }

  @Override
  public void close() throws Exception {
    socket.close();
  }

  static String response(String status, String headers, String body) {
    return "HTTP/1.1 " + status + "\r\n" + headers + "Content-Length: " + body.getBytes(StandardCharsets.UTF_8).length
        + "\r\nConnection: close\r\n\r\n" + body;
  }

  /** The request line's path; the headers are read up to the blank line (CRLF or LF lines). */
  private static String readRequestPath(InputStream in) throws Exception {
    ByteArrayOutputStream head = new ByteArrayOutputStream();
    int c;
    while ((c = in.read()) != -1) {
      head.write(c);
      String text = head.toString("UTF-8");
      if (text.endsWith("\n\n") || text.endsWith("\r\n\r\n")) {
        return text.split(" ")[1];
      }
    }
    return "";
  }

  static final String PASSWORD = "changeit";

  /** A fresh key pair and self-signed certificate for 127.0.0.1, made by the JDK's keytool. */
  static KeyStore testKeyStore() throws Exception {
    File file = File.createTempFile("bench", ".p12");
    file.delete();
    Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
        "-alias", "bench", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1",
        "-validity", "2", "-storetype", "PKCS12", "-keystore", file.getPath(), "-storepass", PASSWORD,
        "-keypass", PASSWORD).redirectErrorStream(true).start();
    keytool.getInputStream().readAllBytes();
    if (keytool.waitFor() != 0) {
      throw new IllegalStateException("keytool failed");
    }
    KeyStore keyStore = KeyStore.getInstance("PKCS12");
    try (FileInputStream in = new FileInputStream(file)) {
      keyStore.load(in, PASSWORD.toCharArray());
    }
    file.delete();
    return keyStore;
  }

  /** The "sha256/" pin of the certificate's public key. */
  static String pin(KeyStore keyStore) throws Exception {
    X509Certificate cert = (X509Certificate) keyStore.getCertificate("bench");
    byte[] digest = MessageDigest.getInstance("SHA-256").digest(cert.getPublicKey().getEncoded());
    return "sha256/" + Base64.getEncoder().encodeToString(digest);
  }
}
