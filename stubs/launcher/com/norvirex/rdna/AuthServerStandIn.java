// Stand-in for the auth gateway that the native core talks to: a line protocol on 127.0.0.1, a free
// port, started by the test or example that needs it and stopped with it.
package com.norvirex.rdna;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * "INIT agentInfo" opens a session (sending "CONFIG json" first when threat settings are set) and
 * "RESUME sessionId" takes a known one back; both answer "SESSION id"; "SETTINGS" answers the IDV
 * settings on one line. A connection idle for longer than the session timeout gets "TIMEOUT" and is
 * closed.
 */
public final class AuthServerStandIn implements AutoCloseable {
  private final ServerSocket server;
  private final int sessionTimeoutMs;
  private final Set<String> sessions = new HashSet<>();
  /** The IDV settings (document scan configuration, databases) that "SETTINGS" answers. */
  public volatile String idvSettings = "{}";
  /** The threat settings a new session gets (a JSON object of ThreatConfig's fields), or null. */
  public volatile String threatConfig;

  public AuthServerStandIn(int sessionTimeoutMs) throws IOException {
    this.sessionTimeoutMs = sessionTimeoutMs;
    server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
    Thread accept = new Thread(this::accept, "auth-server");
    accept.setDaemon(true);
    accept.start();
  }

  public int port() {
    return server.getLocalPort();
  }

  private void accept() {
    while (!server.isClosed()) {
      try {
        Socket socket = server.accept();
        Thread client = new Thread(() -> serve(socket), "auth-session");
        client.setDaemon(true);
        client.start();
      } catch (IOException closed) {
        return;
      }
    }
  }

  private void serve(Socket socket) {
    try (Socket s = socket;
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
        PrintWriter out = new PrintWriter(s.getOutputStream(), true)) {
      s.setSoTimeout(sessionTimeoutMs);
      for (;;) {
        String line;
        try {
          line = in.readLine();
        } catch (SocketTimeoutException idle) {
          out.println("TIMEOUT");
          return;
        }
        if (line == null) {
          return;
        }
        String[] words = line.split(" ", 2);
        String arg = words.length > 1 ? words[1] : "";
        if (words[0].equals("INIT")) {
          String id = UUID.nameUUIDFromBytes((arg + "#" + sessions.size()).getBytes(StandardCharsets.UTF_8)).toString();
          synchronized (sessions) {
            sessions.add(id);
          }
          if (threatConfig != null) {
            out.println("CONFIG " + threatConfig);
          }
          out.println("SESSION " + id);
        } else if (words[0].equals("RESUME")) {
          boolean known;
          synchronized (sessions) {
            known = sessions.contains(arg);
          }
          out.println(known ? "SESSION " + arg : "ERROR unknown session");
        } else if (words[0].equals("SETTINGS")) {
          out.println(idvSettings);
        } else if (words[0].equals("BYE")) {
          synchronized (sessions) {
            sessions.remove(arg);
          }
          return;
        }
      }
    } catch (IOException ignored) {
      // the client closed the connection
    }
  }

  @Override
  public void close() throws IOException {
    server.close();
  }
}
