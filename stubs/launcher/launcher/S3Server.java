// Stand-in for an S3-compatible object store (the SDK's MinIO or S3 endpoint), on 127.0.0.1 at a
// free port: path-style PUT, GET and HEAD of objects in memory, with aws-chunked uploads decoded
// and MD5 ETags as S3 gives them. It checks no signature. Whoever starts it closes it.
package launcher;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class S3Server implements AutoCloseable {
  private final HttpServer server;
  /** Object bytes by "bucket/key". */
  public final Map<String, byte[]> objects = new ConcurrentHashMap<>();

  public S3Server() throws IOException {
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/", this::handle);
    server.start();
  }

  public String endpoint() {
    return "http://127.0.0.1:" + server.getAddress().getPort();
  }

  private void handle(HttpExchange exchange) throws IOException {
    String name = exchange.getRequestURI().getPath().substring(1);
    byte[] body = exchange.getRequestBody().readAllBytes();
    byte[] object = objects.get(name);
    switch (exchange.getRequestMethod()) {
      case "PUT":
        String sha = exchange.getRequestHeaders().getFirst("x-amz-content-sha256");
        object = sha != null && sha.startsWith("STREAMING-") ? dechunk(body) : body;
        objects.put(name, object);
        exchange.getResponseHeaders().set("ETag", etag(object));
        exchange.sendResponseHeaders(200, -1);
        break;
      case "GET":
      case "HEAD":
        if (object == null) {
          exchange.sendResponseHeaders(404, -1);
          break;
        }
        exchange.getResponseHeaders().set("ETag", etag(object));
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        if (exchange.getRequestMethod().equals("HEAD")) {
          exchange.getResponseHeaders().set("Content-Length", String.valueOf(object.length));
          exchange.sendResponseHeaders(200, -1);
        } else {
          exchange.sendResponseHeaders(200, object.length);
          try (OutputStream out = exchange.getResponseBody()) {
            out.write(object);
          }
        }
        break;
      default:
        exchange.sendResponseHeaders(405, -1);
    }
    exchange.close();
  }

  /** The data of an aws-chunked body: chunks of "hex-size;chunk-signature=...\r\n" data "\r\n". */
  private static byte[] dechunk(byte[] body) {
    ByteArrayOutputStream data = new ByteArrayOutputStream();
    int at = 0;
    while (at < body.length) {
      int lineEnd = at;
      while (body[lineEnd] != '\r') {
        lineEnd++;
      }
      String header = new String(body, at, lineEnd - at, StandardCharsets.US_ASCII);
      int size = Integer.parseInt(header.split(";")[0], 16);
      data.write(body, lineEnd + 2, size);
      at = lineEnd + 2 + size + 2;
      if (size == 0) {
        break;
      }
    }
    return data.toByteArray();
  }

  private static String etag(byte[] object) {
    try {
      StringBuilder hex = new StringBuilder("\"");
      for (byte b : MessageDigest.getInstance("MD5").digest(object)) {
        hex.append(String.format("%02x", b));
      }
      return hex.append('"').toString();
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  @Override
  public void close() {
    server.stop(0);
  }
}
