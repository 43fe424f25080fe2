// Stand-in for the native core libapisdk: a Robolectric shadow that answers WrapperImpl's jni* calls
// and makes the up-calls of a server flow, talking to the auth server at the host and port given to
// Initialize. It supplies none of the native secret-table values or derived keys.
package com.norvirex.rdna;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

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
  private Integer[] shippingIds;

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

  @Implementation
  protected String jniGetThreats(RDNA.RDNAThreat[] threats) throws Exception {
    return fields(threats).toString();
  }

  @Implementation
  protected String jniGetThreatsLogs(RDNA.RDNAThreatLog[] logs, int startIndex, int totalCount) throws Exception {
    return new JSONObject().put("totalCount", totalCount).put("startIndex", startIndex).put("threatLogs", fields(logs))
        .toString();
  }

  @Implementation
  protected String jniGetThreatsLogsForShipping(RDNAThreatShippingLogs[] logs) throws Exception {
    return fields(logs).toString();
  }

  /** Threats and logs as the JSON the SDK reads back: each field under its own name. */
  static JSONArray fields(Object[] items) throws Exception {
    JSONArray list = new JSONArray();
    for (Object item : items) {
      list.put(fields(item));
    }
    return list;
  }

  private static JSONObject fields(Object item) throws Exception {
    JSONObject object = new JSONObject();
    for (Class<?> type = item.getClass(); type != Object.class; type = type.getSuperclass()) {
      for (Field field : type.getDeclaredFields()) {
        if (!Modifier.isStatic(field.getModifiers())) {
          field.setAccessible(true);
          Object value = field.get(item);
          boolean plain = value == null || value instanceof String || value instanceof Number || value instanceof Boolean;
          object.put(field.getName(), plain ? value : fields(value));
        }
      }
    }
    return object;
  }

  /** The core asks for the user's consent to the reported threats on a thread of its own. */
  @Implementation
  protected int jniGetReportThreatConsent() {
    Thread consent = new Thread(() -> ReflectionHelpers.callInstanceMethod(wrapper, "onReportThreatsDetected"),
        "apisdk-consent");
    consent.setDaemon(true);
    consent.start();
    return 0;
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
      // the device fingerprint goes with each session start
      out.println("DEVICE " + ReflectionHelpers.callInstanceMethod(wrapper, "getDeviceFingerPrint",
          ReflectionHelpers.ClassParameter.from(int.class, 0), ReflectionHelpers.ClassParameter.from(int.class, 0)));
      String answer = in.readLine();
      ThreatConfig threats = null;
      if (answer != null && answer.startsWith("CONFIG ")) {
        threats = threatConfig(new JSONObject(answer.substring("CONFIG ".length())));
        answer = in.readLine();
      }
      if (answer == null || !answer.startsWith("SESSION ")) {
        upCall(method, RDNA.RDNAErrorID.RDNA_ERR_GENERIC_ERROR.intValue);
        return;
      }
      sessionId = answer.substring("SESSION ".length());
      log("session " + sessionId);
      upCall(method, 0);
      if (method == RDNA.RDNAMethodID.RDNA_METH_INITIALIZE) {
        sdkSettings();
        // As the core does after Initialize: the threat checks run first, and a session they end
        // is not reported as initialized.
        if (threats != null) {
          wrapper.setThreatConfig(threats);
          if (wrapper.doMTDHealthCheck(0, threats) != 0) {
            return;
          }
        }
        wrapper.onInitialized(status());
      }
      for (String line; (line = in.readLine()) != null; ) {
        if (line.equals("TIMEOUT")) {
          close();
          wrapper.notifySessionTimeout(null, 100, 0);
          return;
        }
        if (line.startsWith("SHIP ")) {
          // the server asks for the threat log; what the SDK hands over is marked sent until the server has it
          Object[] shipped = (Object[]) ReflectionHelpers.callInstanceMethod(wrapper, "onGetThreatLogs",
              ReflectionHelpers.ClassParameter.from(Object[].class, new Object[] {Integer.parseInt(line.substring(5))}));
          shippingIds = shipped != null ? (Integer[]) shipped[1] : null;
          out.println("LOGS " + (shipped != null ? shipped[0] : "[]"));
        }
        if (line.startsWith("SHIPPED ") && shippingIds != null) {
          // the server has the logs: the SDK deletes them
          ReflectionHelpers.callInstanceMethod(wrapper, "onThreatLogsShippingStatus",
              ReflectionHelpers.ClassParameter.from(Object[].class, new Object[] {Integer.parseInt(line.substring(8)), shippingIds}));
          shippingIds = null;
        }
      }
    } catch (IOException closed) {
      // paused or terminated
    } catch (Exception e) {
      upCall(method, RDNA.RDNAErrorID.RDNA_ERR_GENERIC_ERROR.intValue);
    }
  }

  /** The server's threat settings: each key names a ThreatConfig field; threatActions maps labels to actions. */
  static ThreatConfig threatConfig(JSONObject json) throws Exception {
    ThreatConfig config = new ThreatConfig();
    for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
      String key = keys.next();
      Object value = json.get(key);
      if (key.equals("threatActions")) {
        JSONObject actions = (JSONObject) value;
        for (Iterator<String> labels = actions.keys(); labels.hasNext(); ) {
          String label = labels.next();
          config.applyLabelActions(new String[] {label}, actions.getString(label));
        }
        continue;
      }
      Field field = ThreatConfig.class.getDeclaredField(key);
      field.setAccessible(true);
      if (value instanceof JSONArray) {
        String[] items = new String[((JSONArray) value).length()];
        for (int i = 0; i < items.length; i++) {
          items[i] = ((JSONArray) value).getString(i);
        }
        value = items;
      }
      field.set(config, value);
    }
    return config;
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

  // ---- identity verification (IDV) ----

  private int nextHttpRequestId;
  private int transactions;
  private String biometricTemplate;
  /** The native core's IDV thread: its answers reach WrapperImpl after the call that asked returns. */
  private final ExecutorService idv = Executors.newSingleThreadExecutor(r -> {
    Thread thread = new Thread(r, "apisdk-idv");
    thread.setDaemon(true);
    return thread;
  });

  /** Asks the auth server for the SDK settings and hands them up: slot 10 the session, slot 18 the IDV settings. */
  private void sdkSettings() throws IOException {
    out.println("SETTINGS");
    Object[] slots = new Object[20];
    slots[10] = sessionId;
    slots[18] = in.readLine();
    upCall("getRDNASDKSettingsResponseObject", slots);
  }

  /** The native side calls WrapperImpl's private up-calls by name, as JNI does. */
  private Object upCall(String name, Object... args) {
    return ReflectionHelpers.callInstanceMethod(wrapper, name,
        ReflectionHelpers.ClassParameter.from(Object[].class, args));
  }

  @Implementation
  protected WrapperImpl$RDNACoreResult jniOpenHttpConnection(int method, String url, String[] headers, byte[] body,
      WrapperImpl$RDNAHttpContext context) {
    int requestId = ++nextHttpRequestId;
    Thread http = new Thread(() -> {
      try {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(RDNA.RDNAHTTPMethods.values()[method].name().substring("RDNA_HTTP_".length()));
        for (int i = 0; headers != null && i < headers.length; i += 2) {
          connection.setRequestProperty(headers[i], headers[i + 1]);
        }
        if (body != null) {
          connection.setDoOutput(true);
          connection.getOutputStream().write(body);
        }
        int status = connection.getResponseCode();
        HashMap<String, String> responseHeaders = new HashMap<>();
        connection.getHeaderFields().forEach((name, values) -> {
          if (name != null) {
            responseHeaders.put(name, String.join(",", values));
          }
        });
        byte[] data;
        try (InputStream stream = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
          data = stream == null ? null : stream.readAllBytes();
        }
        wrapper.forwardHttpResponse(context, 0, requestId, status, connection.getResponseMessage(), responseHeaders, data);
      } catch (IOException e) {
        wrapper.forwardHttpResponse(context, RDNA.RDNAErrorID.RDNA_ERR_INVALID_HTTP_RESPONSE.intValue, requestId, 0,
            e.getMessage(), new HashMap<>(), null);
      }
    }, "apisdk-http");
    http.setDaemon(true);
    http.start();
    return new WrapperImpl$RDNACoreResult(0, requestId);
  }

  @Implementation
  protected String jniDownloadProgress(int status, String databaseType) {
    return json("downloadStatus", RDNA.RDNAIDVDownloadStatus.values()[status].name(), "databaseType", databaseType);
  }

  /**
   * Without a use case, or with an error, it reports an IDV result: the code passed in is the error.
   * A post-login use case gets a transaction id from the session and starts with
   * onFetchTransactionIDResponse.
   */
  @Implementation
  protected int jniFetchTransactionIDForUseCase(int statusCode, String transactionId, String reason, String useCase,
      String agentInfo, String response) {
    if (statusCode != 0 || useCase.isEmpty()) {
      return statusCode;
    }
    String refId = UUID.nameUUIDFromBytes((sessionId + "/" + useCase + "/" + ++transactions)
        .getBytes(StandardCharsets.UTF_8)).toString();
    RDNA.RDNAChallengeOpMode mode = useCase.endsWith("_AGENT_KYC")
        ? RDNA.RDNAChallengeOpMode.RDNA_IDV_API_AGENT_BIOMETRIC_AND_DOCUMENT_SCAN
        : useCase.endsWith("_KYC") ? RDNA.RDNAChallengeOpMode.RDNA_IDV_API_BIOMETRIC_AND_DOCUMENT_SCAN
        : useCase.endsWith("_DOC_SCAN_ONLY") ? RDNA.RDNAChallengeOpMode.RDNA_IDV_API_DOCUMENT_SCAN
        : useCase.endsWith("_OPTIN") ? RDNA.RDNAChallengeOpMode.RDNA_IDV_BIO_OPT_IN
        : useCase.endsWith("_OPTOUT") ? RDNA.RDNAChallengeOpMode.RDNA_IDV_BIO_OPT_OUT
        : RDNA.RDNAChallengeOpMode.RDNA_OP_MODE_NONE;
    String answer = json("error", success(), "status", ok(), "orchestration_use_case", useCase, "reason", reason,
        "data", response);
    idv.execute(() -> upCall("onFetchTransactionIDResponse", refId, answer, mode.intValue, useCase, sessionId, agentInfo));
    return 0;
  }

  /** The IDV SDK's record of a use case: its transaction id and use case come back as recorded. */
  @Implementation
  protected int jniRecordTransactionIDForUseCase(String transactionData) {
    try {
      String refId = new JSONObject(transactionData).getString("transaction_id");
      idv.execute(() -> upCall("onRecordTransactionIDResponse", refId, transactionData, 100, "Success", 0));
      return 0;
    } catch (Exception e) {
      return RDNA.RDNAErrorID.RDNA_ERR_INVALID_ARGS.intValue;
    }
  }

  @Implementation
  protected String jniIDVWorkflow(int workflow) {
    return json("idvWorkflowMode", workflow);
  }

  @Implementation
  protected String jniIDVResponseWithChallengeMode(String response, int challengeMode) {
    return json("response", response, "challengeMode", challengeMode);
  }

  @Implementation
  protected String jniAdditionalDocumentScanResponse(String response, int challengeMode, String documentData,
      int errorCode, int statusCode, String statusMessage) {
    return json("response", response, "challengeMode", challengeMode, "documentData", documentData,
        "error", error(errorCode), "status", status(statusCode, statusMessage));
  }

  @Implementation
  protected String jniAgentKycResponse(String response, String agentInfo, int challengeMode, int errorCode,
      int statusCode, String statusMessage) {
    return json("response", response, "agentInfo", agentInfo, "challengeMode", challengeMode,
        "error", error(errorCode), "status", status(statusCode, statusMessage));
  }

  /** The opt-in asks the user's consent first. */
  @Implementation
  protected int jniInitiateIDVBiometricOptIn(int challengeMode) {
    String request = json("challengeMode", challengeMode, "error", success(), "status", ok());
    idv.execute(() -> upCall("getIDVBiometricOptInConsent", request, sessionId, challengeMode));
    return 0;
  }

  /** With the user's consent the opt-in goes on as the post-login use case that takes the selfie. */
  @Implementation
  protected int jniSetIDVBiometricOptInConsent(String response, int challengeMode) {
    if (!response.contains("\"consent\":true")) {
      idv.execute(() -> upCall("onBiometricOptInOptOutStatus", json("challengeMode", challengeMode,
          "error", success(), "status", status(101, "Opt-in declined by the user")), sessionId));
      return 0;
    }
    idv.execute(() -> upCall("onUpdateIDVBiometricResponse", response));
    return 0;
  }

  /** The selfie taken for the opt-in becomes the user's biometric template. */
  @Implementation
  protected int jniSetIDVBiometricOptInResponse(int challengeMode, int errorCode, String response, String extra) {
    if (errorCode == 0) {
      biometricTemplate = extra;
    }
    idv.execute(() -> upCall("onBiometricOptInOptOutStatus", json("challengeMode", challengeMode,
        "error", error(errorCode), "status", ok()), sessionId));
    return 0;
  }

  @Implementation
  protected int jniInitiateIDVBiometricOptOut(int challengeMode) {
    biometricTemplate = null;
    idv.execute(() -> upCall("onBiometricOptInOptOutStatus", json("challengeMode", challengeMode,
        "error", success(), "status", ok()), sessionId));
    return 0;
  }

  @Implementation
  protected int jniCheckIDVUserBiometricTemplateStatus() {
    boolean available = biometricTemplate != null;
    idv.execute(() -> upCall("onIDVCheckUserBiometricTemplateStatus", json("isTemplateAvailable", available,
        "error", success(), "status", ok())));
    return 0;
  }

  /** Server biometric authentication: the selfie's use case is started with the attempts the user has. */
  @Implementation
  protected int jniInitiateIDVServerBiometricAuthentication(String reason, int challengeMode) {
    String data = json("challengeMode", challengeMode, "attemptsLeft", 3, "reason", reason);
    idv.execute(() -> upCall("onInitiateServerBioAuthenticationResponse", sessionId, data, challengeMode));
    return 0;
  }

  /** The selfie submitted is authenticated against the user's template: without one it fails. */
  @Implementation
  protected int jniSubmitServerBiometricAuthenticationData(int challengeMode, String data, String extra, int errorCode,
      int statusCode) {
    boolean enrolled = biometricTemplate != null;
    String result = json("attemptsLeft", enrolled ? 3 : 0, "error", success(),
        "status", enrolled ? ok() : status(400, "No biometric template"));
    idv.execute(() -> upCall("onServerBiometricAuthenticationResult", sessionId, result));
    return 0;
  }

  @Implementation
  protected String jniIDVPalmVerifyResponse(String response, int errorCode, int statusCode, String statusMessage) {
    return json("response", response, "error", error(errorCode), "status", status(statusCode, statusMessage));
  }

  private JSONObject error(int errorCode) {
    RDNA.RDNAError error = jniGetErrorStruct(errorCode);
    return new JSONObject(new HashMap<String, Object>() {{
      put("longErrorCode", error.getLongErrorCode());
      put("shortErrorCode", error.getShortErrorCode());
      put("errorString", error.getErrorString());
    }});
  }

  private static JSONObject success() {
    return new JSONObject(new HashMap<String, Object>() {{
      put("longErrorCode", 0);
      put("shortErrorCode", 0);
      put("errorString", "Success");
    }});
  }

  private static JSONObject status(int statusCode, String statusMessage) {
    return new JSONObject(new HashMap<String, Object>() {{
      put("statusCode", statusCode);
      put("statusMessage", statusMessage);
    }});
  }

  private static JSONObject ok() {
    return status(100, "Success");
  }

  private static String json(Object... pairs) {
    try {
      JSONObject object = new JSONObject();
      for (int i = 0; i < pairs.length; i += 2) {
        object.put((String) pairs[i], pairs[i + 1]);
      }
      return object.toString();
    } catch (Exception e) {
      return null;
    }
  }
}
