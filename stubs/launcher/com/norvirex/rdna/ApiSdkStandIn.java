// Stand-in for the native core libapisdk: a Robolectric shadow that answers WrapperImpl's jni* calls
// and makes the up-calls of a server flow, talking to the auth server at the host and port given to
// Initialize. It supplies none of the native secret-table values or derived keys.
package com.norvirex.rdna;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(className = "com.norvirex.rdna.WrapperImpl", isInAndroidSdk = false)
public class ApiSdkStandIn {
  @RealObject private WrapperImpl wrapper;
  private Socket socket;
  private PrintWriter out;
  private BufferedReader in;
  private String agentInfo;
  private String sessionId;
  private String host;
  private int port;
  private int logLevel;

  @Implementation
  protected static String jniGetSDKVersion() {
    return "apisdk-stand-in";
  }

  @Implementation
  protected RDNA.RDNAError jniGetErrorStruct(int errorCode) {
    RDNA.RDNAErrorID[] ids = RDNA.RDNAErrorID.values();
    String text = errorCode == 0 ? "Success" : errorCode < ids.length ? ids[errorCode].name() : "Error " + errorCode;
    return new RDNA.RDNAError(errorCode, errorCode, text);
  }

  @Implementation
  protected int jniInitialize(String agentInfo, String host, int port, String cipherSpec, String cipherSalt,
      RDNA.RDNAProxySettings proxySettings, RDNA.RDNASSLCertificate certificate, String[] dnsServers,
      int logLevel, int wrapperType, int jsonMode, int threatChecksEnabled) {
    this.agentInfo = agentInfo;
    this.logLevel = logLevel;
    return open(host, port, "INIT " + agentInfo, RDNA.RDNAMethodID.RDNA_METH_INITIALIZE);
  }

  @Implementation
  protected WrapperImpl$RDNACoreResult jniPauseRuntime() {
    String saved = new JSONObject(new java.util.HashMap<String, Object>() {{
      put("agentInfo", agentInfo);
      put("sessionId", sessionId);
      put("host", host);
      put("port", port);
    }}).toString();
    close();
    upCall(RDNA.RDNAMethodID.RDNA_METH_PAUSE, 0);
    return new WrapperImpl$RDNACoreResult(0, saved.getBytes());
  }

  @Implementation
  protected int jniResumeRuntime(byte[] savedContext, RDNA.RDNAProxySettings proxySettings, int logLevel,
      int wrapperType, int jsonMode) {
    try {
      JSONObject saved = new JSONObject(new String(savedContext));
      this.agentInfo = saved.getString("agentInfo");
      this.logLevel = logLevel;
      return open(saved.getString("host"), saved.getInt("port"), "RESUME " + saved.getString("sessionId"),
          RDNA.RDNAMethodID.RDNA_METH_RESUME);
    } catch (Exception e) {
      return RDNA.RDNAErrorID.RDNA_ERR_INVALID_SAVED_CONTEXT.intValue;
    }
  }

  @Implementation
  protected int jniTerminate() {
    if (out != null) {
      out.println("BYE " + sessionId);
    }
    close();
    upCall(RDNA.RDNAMethodID.RDNA_METH_TERMINATE, 0);
    return 0;
  }

  @Implementation
  protected WrapperImpl$RDNACoreResult jniGetDeviceID() {
    String device = wrapper.sdkState.context.getPackageName() + "/" + agentInfo;
    return new WrapperImpl$RDNACoreResult(0, UUID.nameUUIDFromBytes(device.getBytes(StandardCharsets.UTF_8)).toString());
  }

  @Implementation
  protected WrapperImpl$RDNACoreResult jniGetAgentIDInfo() {
    return new WrapperImpl$RDNACoreResult(0, UUID.nameUUIDFromBytes(agentInfo.getBytes(StandardCharsets.UTF_8)).toString());
  }

  @Implementation
  protected WrapperImpl$RDNACoreResult jniGetSessionId() {
    return new WrapperImpl$RDNACoreResult(0, sessionId);
  }

  /** Connects to the auth server and sends the request; the server's answer arrives as up-calls. */
  private int open(String host, int port, String request, RDNA.RDNAMethodID method) {
    try {
      this.host = host;
      this.port = port;
      socket = new Socket(host, port);
      out = new PrintWriter(socket.getOutputStream(), true);
      in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
      out.println(request);
    } catch (IOException e) {
      return RDNA.RDNAErrorID.RDNA_ERR_INVALID_HOST.intValue;
    }
    Thread session = new Thread(() -> listen(method), "apisdk-session");
    session.setDaemon(true);
    session.start();
    return 0;
  }

  private void listen(RDNA.RDNAMethodID method) {
    try {
      log("connected to " + host + ":" + port);
      if (method == RDNA.RDNAMethodID.RDNA_METH_INITIALIZE) {
        wrapper.updateInitProgress(null, null, null, RDNA.RDNAInitState.STARTED);
      }
      String answer = in.readLine();
      if (answer == null || !answer.startsWith("SESSION ")) {
        upCall(method, RDNA.RDNAErrorID.RDNA_ERR_GENERIC_ERROR.intValue);
        return;
      }
      sessionId = answer.substring("SESSION ".length());
      log("session " + sessionId);
      upCall(method, 0);
      if (method == RDNA.RDNAMethodID.RDNA_METH_INITIALIZE) {
        wrapper.onInitialized(status());
      }
      if ("TIMEOUT".equals(in.readLine())) {
        close();
        wrapper.notifySessionTimeout(null, 100, 0);
      }
    } catch (IOException closed) {
      // paused or terminated
    }
  }

  private void upCall(RDNA.RDNAMethodID method, int errorCode) {
    wrapper.notifyRuntimeStatusString(0, method.intValue, errorCode, status());
  }

  private String status() {
    try {
      return new JSONObject().put("sessionID", sessionId).put("agentInfo", agentInfo)
          .put("status", new JSONObject().put("statusCode", 100).put("statusMessage", "Success")).toString();
    } catch (Exception e) {
      return null;
    }
  }

  private void log(String message) {
    if (logLevel != RDNA.RDNALoggingLevel.RDNA_NO_LOGS.intValue) {
      wrapper.forwardSDKLogPrintRequest(0, logLevel, message);
    }
  }

  private void close() {
    try {
      if (socket != null) {
        socket.close();
      }
    } catch (IOException ignored) {
      // already closed
    }
    socket = null;
    out = null;
  }
}
