// Stand-in for the threat SDK's AppInsight cloud (the vendor's service), on 127.0.0.1 at a free
// port over TLS with a fresh self-signed certificate: it answers POST .../applications/analyze for
// the apps and sources it is sent, from the verdicts given to it. Whoever starts it closes it.
package launcher;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class AppInsightServer implements AutoCloseable {
  private static final char[] PASSWORD = "changeit".toCharArray();
  private final HttpsServer server;
  /** What a client must trust to reach this server. */
  public final SSLContext clientContext;
  /** The result of a source for an app: key sha256 + "/" + source name. */
  private final Map<String, String> results = new ConcurrentHashMap<>();
  /** Each request body as it came. */
  public final List<JSONObject> requests = new CopyOnWriteArrayList<>();
  /** The latest malware-definition cache ("latest_mc"), or null. */
  public volatile JSONObject latestDefinition;

  public AppInsightServer() throws Exception {
    KeyStore keyStore = keyStore();
    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    kmf.init(keyStore, PASSWORD);
    SSLContext serverContext = SSLContext.getInstance("TLS");
    serverContext.init(kmf.getKeyManagers(), null, null);
    TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
    tmf.init(keyStore);
    clientContext = SSLContext.getInstance("TLS");
    clientContext.init(null, tmf.getTrustManagers(), null);
    server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.setHttpsConfigurator(new HttpsConfigurator(serverContext));
    server.createContext("/", this::handle);
    server.start();
  }

  public String url() {
    return "https://127.0.0.1:" + server.getAddress().getPort() + "/v1";
  }

  /** The answer of source (virustotal, googleplayprocessor, deepthinker) for the APK sha256. */
  public void setResult(String sha256, String source, JSONObject result) {
    results.put(sha256 + "/" + source, result.toString());
  }

  private void handle(HttpExchange exchange) throws IOException {
    int status = 200;
    String answer;
    try {
      if (!exchange.getRequestURI().getPath().endsWith("/applications/analyze")
          || exchange.getRequestHeaders().getFirst("X-API-KEY") == null) {
        throw new IllegalArgumentException("unknown call");
      }
      JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
      requests.add(request);
      JSONArray apps = new JSONArray();
      JSONArray sent = request.getJSONArray("applications");
      for (int i = 0; i < sent.length(); i++) {
        JSONObject app = sent.getJSONObject(i);
        JSONArray sources = new JSONArray();
        JSONArray asked = app.getJSONArray("sources");
        for (int j = 0; j < asked.length(); j++) {
          String name = asked.getJSONObject(j).getString("name");
          JSONObject source = new JSONObject().put("name", name).put("engine_version", "1");
          String result = results.get(app.getString("sha256") + "/" + name);
          if (result != null) {
            source.put("result", result).put("cacheable", 3600);
          } else if (name.equals("deepthinker") && !app.has("binary_url")) {
            source.put("last_fail_reason", "APK not present");
          } else {
            source.put("last_fail_reason", "no result");
          }
          sources.put(source);
        }
        apps.put(new JSONObject().put("platform", app.getString("platform"))
            .put("sha256", app.getString("sha256")).put("bundle_id", app.getString("bundle_id"))
            .put("sources", sources));
      }
      JSONObject response = new JSONObject().put("applications", apps);
      if (latestDefinition != null) {
        response.put("latest_mc", latestDefinition);
      }
      answer = response.toString();
    } catch (Exception e) {
      status = 400;
      answer = JSONObject.quote(String.valueOf(e.getMessage()));
    }
    byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json");
    exchange.sendResponseHeaders(status, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  /** A fresh key pair and self-signed certificate for 127.0.0.1, made by the JDK's keytool. */
  private static KeyStore keyStore() throws Exception {
    File file = File.createTempFile("insight", ".p12");
    file.delete();
    Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
        "-alias", "insight", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=127.0.0.1",
        "-ext", "san=ip:127.0.0.1", "-validity", "2", "-storetype", "PKCS12", "-keystore", file.getPath(),
        "-storepass", new String(PASSWORD), "-keypass", new String(PASSWORD)).redirectErrorStream(true).start();
    keytool.getInputStream().readAllBytes();
    if (keytool.waitFor() != 0) {
      throw new IllegalStateException("keytool failed");
    }
    KeyStore keyStore = KeyStore.getInstance("PKCS12");
    try (FileInputStream in = new FileInputStream(file)) {
      keyStore.load(in, PASSWORD);
    }
    file.delete();
    return keyStore;
  }

  @Override
  public void close() {
    server.stop(0);
  }
}
