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
  private String agentInfo;
  private String sessionId;
  /** The server's status of the session (statusCode, statusMessage), which lifecycle up-calls carry. */
  private JSONObject sessionStatus;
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
    this.cipherSpec = cipherSpec;
    this.cipherSalt = cipherSalt;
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
    for (Object item : items != null ? items : new Object[0]) {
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

  // Challenge flows: each answer goes to the auth server as "KIND value"; its reply comes back through serverSays.

  @Implementation
  protected int jniSetUser(String userId) {
    return send("USER", userId);
  }

  @Implementation
  protected int jniSetActivationCode(String activationCode) {
    return send("ACTIVATION_CODE", activationCode);
  }

  @Implementation
  protected int jniResendActivationCode() {
    return send("RESEND", "");
  }

  @Implementation
  protected int jniSetPassword(String password, int challengeMode) throws Exception {
    return send("PASSWORD", new JSONObject().put("password", password).put("challengeMode", challengeMode).toString());
  }

  @Implementation
  protected int jniSetEmailOTP(String otp) {
    return send("EMAIL_OTP", otp);
  }

  @Implementation
  protected int jniSetSMSOTP(String otp) {
    return send("SMS_OTP", otp);
  }

  @Implementation
  protected int jniSetDeviceName(String deviceName) {
    return send("DEVICE_NAME", deviceName);
  }

  @Implementation
  protected int jniSetSecretQuestionAnswer(RDNA.RDNASecretQuestionAnswer[] answers, int challengeMode) throws Exception {
    JSONArray list = new JSONArray();
    for (RDNA.RDNASecretQuestionAnswer answer : answers) {
      list.put(new JSONObject().put("question", answer.question).put("answer", answer.answer));
    }
    return send("SECRET", list.toString());
  }

  @Implementation
  protected int jniSetCustomChallengeResponse(String response) {
    return send("CUSTOM", response);
  }

  @Implementation
  protected int jniSetUserConsentForLDA(int consent, int challengeMode, int capability) throws Exception {
    return send("LDA_CONSENT", new JSONObject().put("consent", consent == 1).put("challengeMode", challengeMode)
        .put("capability", capability).toString());
  }

  @Implementation
  protected int jniLogOff(String userId) {
    return send("LOGOFF", userId);
  }

  @Implementation
  protected int jniGetConfig(String userId) {
    return send("GET_CONFIG", userId);
  }

  @Implementation
  protected int jniGetAllChallenges(String userId) {
    return send("GET_ALL_CHALLENGES", userId);
  }

  @Implementation
  protected int jniGetPostLoginChallenges(String userId, String useCaseName) {
    return send("POST_LOGIN_CHALLENGES", userId + " " + useCaseName);
  }

  @Implementation
  protected int jniInitiateUpdateFlowForCredential(String credentialType) {
    if ("Pattern".equalsIgnoreCase(credentialType)) {
      return updatePatternFlow();
    }
    return send("UPDATE_FLOW", credentialType);
  }

  @Implementation
  protected int jniUpdatePassword(String currentPassword, String newPassword, int challengeMode) throws Exception {
    return send("UPDATE_PASSWORD", new JSONObject().put("current", currentPassword).put("new", newPassword)
        .put("challengeMode", challengeMode).toString());
  }

  @Implementation
  protected int jniForgotPassword() {
    return send("FORGOT_PASSWORD", "");
  }

  @Implementation
  protected int jniForgotPasswordByUserID(String userId) {
    return send("FORGOT_PASSWORD", userId);
  }

  @Implementation
  protected int jniForgotLoginID(String recoveryMode, String recoveryValue) {
    return send("FORGOT_LOGIN_ID", recoveryMode + " " + recoveryValue);
  }

  @Implementation
  protected int jniResetBlockedUserAccount() {
    return send("RESET_BLOCKED", "");
  }

  @Implementation
  protected int jniResetAuthState() {
    return send("RESET_AUTH", "");
  }

  @Implementation
  protected int jniAuthenticateUserAndSignData(String payload, int authLevel, int authenticatorType, String reason)
      throws Exception {
    return send("SIGN", new JSONObject().put("payload", payload).put("authLevel", authLevel)
        .put("authenticatorType", authenticatorType).put("reason", reason).toString());
  }

  @Implementation
  protected int jniResetAuthenticateUserAndSignDataState() {
    return send("RESET_SIGN", "");
  }

  @Implementation
  protected int jniGetRegisteredDeviceDetails(String userId) {
    return send("GET_DEVICES", userId);
  }

  @Implementation
  protected int jniUpdateDeviceDetails(String userId, String devices) {
    return send("UPDATE_DEVICES", userId + " " + devices);
  }

  @Implementation
  protected int jniGetNotifications(int recordCount, String enterpriseId, int startIndex, String startDate,
      String endDate) throws Exception {
    return send("GET_NOTIFICATIONS", new JSONObject().put("recordCount", recordCount).put("enterpriseId", enterpriseId)
        .put("startIndex", startIndex).put("startDate", startDate).put("endDate", endDate).toString());
  }

  @Implementation
  protected int jniUpdateNotification(String notificationId, String action) {
    return send("UPDATE_NOTIFICATION", notificationId + " " + action);
  }

  @Implementation
  protected int jniGetNotificationHistory(int recordCount, String enterpriseId, int startIndex, String startDate,
      String endDate, String notificationStatus, String actionPerformed, String keywordSearch, String deviceId)
      throws Exception {
    return send("NOTIFICATION_HISTORY", new JSONObject().put("recordCount", recordCount)
        .put("enterpriseId", enterpriseId).put("startIndex", startIndex).put("startDate", startDate)
        .put("endDate", endDate).put("status", notificationStatus).put("action", actionPerformed)
        .put("keyword", keywordSearch).put("deviceId", deviceId).toString());
  }

  /** The session's services, each with whether its access is started. */
  private JSONArray services = new JSONArray();

  private RDNA.RDNAService[] services(String name, String host, int port) throws Exception {
    java.util.List<RDNA.RDNAService> found = new java.util.ArrayList<>();
    for (int i = 0; i < services.length(); i++) {
      JSONObject service = services.getJSONObject(i);
      if ((name == null || name.equals(service.getString("serviceName")))
          && (host == null || host.equals(service.getString("targetHNIP")) && port == service.getInt("targetPort"))) {
        Object portInfo = ReflectionHelpers.callInstanceMethod(wrapper, "createNewRdnaPort",
            ReflectionHelpers.ClassParameter.from(int.class, service.getInt("targetPort")),
            ReflectionHelpers.ClassParameter.from(boolean.class, true),
            ReflectionHelpers.ClassParameter.from(boolean.class, false),
            ReflectionHelpers.ClassParameter.from(boolean.class, false),
            ReflectionHelpers.ClassParameter.from(boolean.class, service.optBoolean("started")),
            ReflectionHelpers.ClassParameter.from(int.class, 1));
        found.add(ReflectionHelpers.callInstanceMethod(wrapper, "createNewRdnaService",
            ReflectionHelpers.ClassParameter.from(String.class, service.getString("serviceName")),
            ReflectionHelpers.ClassParameter.from(String.class, service.getString("targetHNIP")),
            ReflectionHelpers.ClassParameter.from(int.class, service.getInt("targetPort")),
            ReflectionHelpers.ClassParameter.from(RDNA.RDNAPort.class, portInfo)));
      }
    }
    return found.toArray(new RDNA.RDNAService[0]);
  }

  @Implementation
  protected WrapperImpl$RDNACoreResult jniGetAllServices() throws Exception {
    return new WrapperImpl$RDNACoreResult(0, services(null, null, 0));
  }

  @Implementation
  protected WrapperImpl$RDNACoreResult jniGetServiceByName(String serviceName) throws Exception {
    RDNA.RDNAService[] found = services(serviceName, null, 0);
    return found.length == 0 ? new WrapperImpl$RDNACoreResult(RDNA.RDNAErrorID.RDNA_ERR_INVALID_SERVICE_NAME.intValue, null)
        : new WrapperImpl$RDNACoreResult(0, found[0]);
  }

  @Implementation
  protected WrapperImpl$RDNACoreResult jniGetServiceByHostAndPort(String host, int port) throws Exception {
    return new WrapperImpl$RDNACoreResult(0, services(null, host, port));
  }

  private int access(String name, boolean start) throws Exception {
    int changed = 0;
    for (int i = 0; i < services.length(); i++) {
      if (name == null || name.equals(services.getJSONObject(i).getString("serviceName"))) {
        services.getJSONObject(i).put("started", start);
        changed++;
      }
    }
    return changed > 0 || name == null ? 0 : RDNA.RDNAErrorID.RDNA_ERR_SERVICE_NOT_SUPPORTED.intValue;
  }

  @Implementation
  protected int jniServiceStart(RDNA.RDNAService service) throws Exception {
    return access(service.getServiceName(), true);
  }

  @Implementation
  protected int jniServiceStop(RDNA.RDNAService service) throws Exception {
    return access(service.getServiceName(), false);
  }

  @Implementation
  protected int jniServiceAccessStartAll() throws Exception {
    return access(null, true);
  }

  @Implementation
  protected int jniServiceAccessStopAll() throws Exception {
    return access(null, false);
  }

  /** TOTP registrations kept on the device: user, then seed and password digest (hex). */
  private final java.util.Map<String, String[]> totpUsers = new java.util.TreeMap<>();
  private String totpUser;
  private int totpAttempts;
  /** The user logged in on this session ("" when none), whom the LDA up-calls name. */
  private String loggedInUser = "";

  @Implementation
  protected WrapperImpl$RDNACoreResult jniFetchRegisteredTOTPUsers() {
    return new WrapperImpl$RDNACoreResult(0, totpUsers.keySet().toArray(new String[0]));
  }

  /** With an LDA set on the device the TOTP follows it; otherwise the user's TOTP password. */
  @Implementation
  protected int jniGenerateTOTP(String userId) throws Exception {
    if (ldaModes.containsValue(Boolean.TRUE)) {
      return totpAfterLda(userId);
    }
    if (!totpUsers.containsKey(userId)) {
      return RDNA.RDNAErrorID.RDNA_ERR_INVALID_ARGS.intValue;
    }
    totpUser = userId;
    totpAttempts = 3;
    upCall("onGetTOTPPassword", totpStatus(AuthServerStandIn.SUCCESS, "Success").toString());
    return 0;
  }

  @Implementation
  protected int jniSetTOTPPassword(String password) throws Exception {
    String[] registration = totpUser == null ? null : totpUsers.get(totpUser);
    if (registration == null) {
      return RDNA.RDNAErrorID.RDNA_ERR_INVALID_ARGS.intValue;
    }
    if (!AuthServerStandIn.hex(AuthServerStandIn.sha256(password)).equals(registration[1])) {
      if (--totpAttempts > 0) {
        upCall("onGetTOTPPassword", totpStatus(AuthServerStandIn.WRONG_ANSWER, "Invalid TOTP password").toString());
      } else {
        upCall("onTOTPGenerated", totpStatus(AuthServerStandIn.ATTEMPTS_EXHAUSTED, "Attempts exhausted").toString());
      }
      return 0;
    }
    long now = System.currentTimeMillis();
    upCall("onTOTPGenerated", totpStatus(AuthServerStandIn.SUCCESS, "Success").put("TOTP", totp(totpUser, now))
        .put("expiryTime", 30 - now / 1000 % 30).toString());
    return 0;
  }

  /** The RFC 6238 code of the seed registered for the user (hex), at the given time. */
  private String totp(String user, long now) throws Exception {
    byte[] seed = new java.math.BigInteger("1" + totpUsers.get(user)[0], 16).toByteArray();
    return AuthServerStandIn.totp(java.util.Arrays.copyOfRange(seed, 1, seed.length), now / 30_000);
  }

  private JSONObject totpStatus(int statusCode, String message) throws Exception {
    return new JSONObject().put("userID", totpUser).put("attemptsLeft", totpAttempts).put("challengeResponse",
        new JSONObject().put("status", status(statusCode, message)));
  }

  private void upCall(String name, Object arg) {
    ReflectionHelpers.callInstanceMethod(wrapper, name, ReflectionHelpers.ClassParameter.from(Object[].class, new Object[] {arg}));
  }

  private int send(String kind, String value) {
    if (out == null) {
      return RDNA.RDNAErrorID.RDNA_ERR_INVALID_CONTEXT.intValue;
    }
    out.println(kind + " " + value);
    return 0;
  }

  /** "UP name json": the server's next step, handed to the up-call of that name; "STATUS method json": a method's result. */
  private void serverSays(String line) {
    String[] words = line.split(" ", 3);
    if (words[0].equals("STATUS")) {
      wrapper.notifyRuntimeStatusString(0, RDNA.RDNAMethodID.valueOf(words[1]).intValue, 0, words[2]);
    } else if (words[0].equals("UP")) {
      if (words[1].equals("onUserLoggedIn") || words[1].equals("onUserLoggedOff")) {
        try {
          JSONObject payload = new JSONObject(words[2]);
          if (payload.getJSONObject("challengeResponse").getJSONObject("status").getInt("statusCode") == 100) {
            loggedInUser = words[1].equals("onUserLoggedIn") ? payload.getString("userID") : "";
          }
        } catch (Exception e) {
          log("login state: " + e);
        }
      }
      upCall(words[1], words[2]);
    } else if (words[0].equals("SERVICES")) {
      try {
        services = new JSONArray(line.substring("SERVICES ".length()));
      } catch (Exception e) {
        services = new JSONArray();
      }
    } else if (words[0].equals("TOTP")) {
      String[] registration = words[2].split(" ");
      totpUsers.put(words[1], registration);
      upCall("onTOTPRegistrationStatus", 0);
    }
  }

  /** Connects to the auth server and sends the request; the server's answer arrives as up-calls. */
  private int open(String host, int port, String request, RDNA.RDNAMethodID method) {
    PrintWriter out;
    BufferedReader in;
    try {
      this.host = host;
      this.port = port;
      socket = new Socket(host, port);
      out = this.out = new PrintWriter(socket.getOutputStream(), true);
      in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
      out.println(request);
    } catch (IOException e) {
      return RDNA.RDNAErrorID.RDNA_ERR_INVALID_HOST.intValue;
    }
    // the session's listener reads and answers its own connection only, and stops when it closes
    Thread session = new Thread(() -> listen(method, in, out, new java.util.ArrayDeque<>()), "apisdk-session");
    session.setDaemon(true);
    session.start();
    return 0;
  }

  private void listen(RDNA.RDNAMethodID method, BufferedReader in, PrintWriter out, java.util.ArrayDeque<String> pending) {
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
        sessionStatus = answer != null && answer.startsWith("ERROR ") ? new JSONObject(answer.substring("ERROR ".length())) : null;
        failed(method, RDNA.RDNAErrorID.RDNA_ERR_GENERIC_ERROR.intValue);
        return;
      }
      String[] session = answer.split(" ", 3);
      sessionId = session[1];
      sessionStatus = new JSONObject(session[2]);
      log("session " + sessionId);
      upCall(method, 0);
      if (method == RDNA.RDNAMethodID.RDNA_METH_INITIALIZE) {
        sdkSettings(in, out, pending);
        // As the core does after Initialize: the threat checks run first, and a session they end
        // is not reported as initialized.
        if (threats != null) {
          wrapper.setThreatConfig(threats);
          int check = wrapper.doMTDHealthCheck(0, threats);
          if (check != 0) {
            // 1: the threats found went to the app's threat callbacks; anything else is a refusal
            if (check != 1) {
              failed(method, RDNA.RDNAErrorID.RDNA_ERR_GENERIC_ERROR.intValue);
            }
            return;
          }
        }
        wrapper.onInitialized(status());
      }
      for (String line; (line = pending.isEmpty() ? in.readLine() : pending.poll()) != null; ) {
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
        serverSays(line);
      }
    } catch (IOException closed) {
      // paused or terminated
    } catch (Exception e) {
      failed(method, RDNA.RDNAErrorID.RDNA_ERR_GENERIC_ERROR.intValue);
    }
  }

  /** A failed Initialize goes through the SDK's initialize-error path, other methods through their status. */
  private void failed(RDNA.RDNAMethodID method, int errorCode) {
    if (method == RDNA.RDNAMethodID.RDNA_METH_INITIALIZE) {
      ReflectionHelpers.callInstanceMethod(wrapper, "onInitializeFailure",
          ReflectionHelpers.ClassParameter.from(Object[].class, new Object[] {errorCode}));
    } else {
      upCall(method, errorCode);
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
      return new JSONObject().put("sessionID", sessionId).put("agentInfo", agentInfo).put("status", sessionStatus)
          .toString();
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

  // Local authentication, payload crypto and the secret table.

  private String cipherSpec;
  private String cipherSalt;
  /** The LDA modes set on this device, by capability; the pattern is kept as its SHA-256. */
  private final java.util.Map<Integer, Boolean> ldaModes = new java.util.TreeMap<>();
  private byte[] patternHash;
  private int ldaCapability;
  private boolean ldaEnable;
  private boolean ldaUpdate;
  private int ldaAttempts;
  /** The payload keys, made at random per privacy scope; scope 1's is the session's. */
  private final java.util.Map<Integer, javax.crypto.SecretKey> scopeKeys = new java.util.HashMap<>();
  private String keysOfSession;

  /** The native secret table: the stand-in holds none of its values. */
  @Implementation
  protected byte[] jniGetValue(int key) {
    return null;
  }

  /** Enabling a mode sets it up (op SET), disabling one verifies it first (op VERIFY, three attempts). */
  @Implementation
  protected int jniManageDeviceAuthenticationModes(int enable, int authType) {
    if (authType < 1 || authType >= RDNA.RDNALDACapabilities.values().length) {
      return RDNA.RDNAErrorID.RDNA_ERR_INVALID_ARGS.intValue;
    }
    ldaCapability = authType == RDNA.RDNALDACapabilities.RDNA_LDA_BIOMETRIC.intValue
        ? RDNA.RDNALDACapabilities.RDNA_LDA_FINGERPRINT.intValue : authType;
    ldaEnable = enable == 1;
    if (!ldaEnable && !Boolean.TRUE.equals(ldaModes.get(ldaCapability))) {
      return RDNA.RDNAErrorID.RDNA_ERR_INVALID_ARGS.intValue;
    }
    totpUser = null;
    ldaUpdate = false;
    ldaAttempts = 3;
    requestLda(100);
    return 0;
  }

  /** Updating the pattern credential asks for the current pattern and a new one (op UPDATE_CREDENTIALS). */
  private int updatePatternFlow() {
    if (patternHash == null) {
      return RDNA.RDNAErrorID.RDNA_ERR_INVALID_ARGS.intValue;
    }
    ldaCapability = RDNA.RDNALDACapabilities.RDNA_LDA_PATTERN.intValue;
    totpUser = null;
    ldaUpdate = true;
    ldaEnable = true;
    requestLda(100);
    return 0;
  }

  /** TOTP works while the agent has a context and a user's seed is registered, session or not. */
  @Implementation
  protected int jniIsTOTContextValid() {
    return agentInfo != null && !totpUsers.isEmpty() ? 1 : 0;
  }

  /**
   * A TOTP is given after the user passes the LDA set on the device (biometric first, then pattern),
   * from the seed registered for the user at login, as after the TOTP password.
   */
  private int totpAfterLda(String userId) {
    ldaCapability = Boolean.TRUE.equals(ldaModes.get(RDNA.RDNALDACapabilities.RDNA_LDA_FINGERPRINT.intValue))
        ? RDNA.RDNALDACapabilities.RDNA_LDA_FINGERPRINT.intValue : RDNA.RDNALDACapabilities.RDNA_LDA_PATTERN.intValue;
    if (!totpUsers.containsKey(userId) || !Boolean.TRUE.equals(ldaModes.get(ldaCapability))) {
      return RDNA.RDNAErrorID.RDNA_ERR_INVALID_ARGS.intValue;
    }
    totpUser = userId;
    ldaUpdate = false;
    if (storage("onFetch_crdata", 0, userId, "totp") == null) {
      storage("onStore_crdata", 0, userId, "totp", totpUsers.get(userId)[0]);
    }
    ldaEnable = false;
    ldaAttempts = 3;
    requestLda(100);
    return 0;
  }

  @Implementation
  protected WrapperImpl$RDNACoreResult jniGetDeviceAuthenticationDetails() {
    storage("onFetchData", agentInfo + ":lda", 2);
    org.json.JSONArray modes = new org.json.JSONArray();
    try {
      for (RDNA.RDNALDACapabilities capability : new RDNA.RDNALDACapabilities[] {RDNA.RDNALDACapabilities.RDNA_LDA_FINGERPRINT,
          RDNA.RDNALDACapabilities.RDNA_LDA_PATTERN, RDNA.RDNALDACapabilities.RDNA_DEVICE_LDA}) {
        modes.put(new JSONObject().put("authenticationType", capability.intValue)
            .put("isConfigured", Boolean.TRUE.equals(ldaModes.get(capability.intValue))));
      }
    } catch (Exception e) {
      return new WrapperImpl$RDNACoreResult(RDNA.RDNAErrorID.RDNA_ERR_GENERIC_ERROR.intValue, null);
    }
    return new WrapperImpl$RDNACoreResult(0, new JSONObject(java.util.Map.of("authModes", modes)).toString());
  }

  /** The biometric prompt's outcome: error 0 is success, any other ends the request with that error. */
  @Implementation
  protected int jniSetBioLocalAuthStatus(int errorCode, String message, int capability, int opMode) {
    log("biometric LDA: " + message);
    ldaDone(errorCode);
    return 0;
  }

  @Implementation
  protected int jniSetTOTPBioLocalAuthStatus(int errorCode, String message, int capability) {
    log("TOTP biometric LDA: " + message);
    ldaDone(errorCode);
    return 0;
  }

  /** A pattern set is kept; a pattern to verify that differs costs an attempt and is asked for again. */
  @Implementation
  protected int jniSetPatternAuthStatus(int errorCode, String pattern, int opMode) {
    if (errorCode == 0 && opMode == RDNA.RDNAChallengeOpMode.RDNA_CHALLENGE_OP_SET.intValue) {
      patternHash = sha256(pattern);
    } else if (errorCode == 0 && !java.util.Arrays.equals(patternHash, sha256(pattern))) {
      if (--ldaAttempts > 0) {
        requestLda(102);
        return 0;
      }
      errorCode = RDNA.RDNAErrorID.RDNA_ERR_GENERIC_ERROR.intValue;
    }
    ldaDone(errorCode);
    return 0;
  }

  @Implementation
  protected int jniSetTOTPPatternAuthStatus(int errorCode, String pattern) {
    return jniSetPatternAuthStatus(errorCode, pattern, RDNA.RDNAChallengeOpMode.RDNA_CHALLENGE_OP_VERIFY.intValue);
  }

  /** Changes the pattern when the current one matches; a cancel leaves it. */
  @Implementation
  protected int jniUpdatePattern(int errorCode, String currentPattern, String pattern, int opMode) {
    if (errorCode == 0 && !java.util.Arrays.equals(patternHash, sha256(currentPattern))) {
      errorCode = RDNA.RDNAErrorID.RDNA_ERR_GENERIC_ERROR.intValue;
    } else if (errorCode == 0) {
      patternHash = sha256(pattern);
    }
    ldaDone(errorCode);
    return 0;
  }

  @Implementation
  protected WrapperImpl$RDNACoreResult jniGetDefaultCipherSpec() {
    return new WrapperImpl$RDNACoreResult(0, cipherSpec);
  }

  @Implementation
  protected WrapperImpl$RDNACoreResult jniGetDefaultCipherSalt() {
    return new WrapperImpl$RDNACoreResult(0, cipherSalt == null ? null : cipherSalt.getBytes(StandardCharsets.UTF_8));
  }

  @Implementation
  protected WrapperImpl$RDNACoreResult jniEncryptDataPacket(byte[] data, int privacyScope, String spec, byte[] salt) {
    return crypt(javax.crypto.Cipher.ENCRYPT_MODE, data, privacyScope, spec, salt, false);
  }

  @Implementation
  protected WrapperImpl$RDNACoreResult jniDecryptDataPacket(byte[] data, int privacyScope, String spec, byte[] salt) {
    return crypt(javax.crypto.Cipher.DECRYPT_MODE, data, privacyScope, spec, salt, false);
  }

  @Implementation
  protected WrapperImpl$RDNACoreResult jniEncryptHttpRequest(String request, int privacyScope, String spec, byte[] salt) {
    return crypt(javax.crypto.Cipher.ENCRYPT_MODE, request.getBytes(StandardCharsets.UTF_8), privacyScope, spec, salt, true);
  }

  @Implementation
  protected WrapperImpl$RDNACoreResult jniDecryptHttpResponse(String response, int privacyScope, String spec, byte[] salt) {
    return crypt(javax.crypto.Cipher.DECRYPT_MODE, java.util.Base64.getDecoder().decode(response), privacyScope, spec, salt, true);
  }

  /**
   * The spec is a JCE transformation (the default one given to Initialize when null), the key the
   * scope's, the IV the first block of the salt's SHA-256; HTTP bodies travel as Base64 text.
   */
  private WrapperImpl$RDNACoreResult crypt(int mode, byte[] data, int privacyScope, String spec, byte[] salt, boolean text) {
    try {
      if (!sessionId.equals(keysOfSession)) {
        scopeKeys.remove(1);
        keysOfSession = sessionId;
      }
      javax.crypto.KeyGenerator generator = javax.crypto.KeyGenerator.getInstance("AES");
      generator.init(256);
      javax.crypto.SecretKey key = scopeKeys.computeIfAbsent(privacyScope, scope -> generator.generateKey());
      javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance(spec != null ? spec : cipherSpec);
      byte[] saltBytes = salt != null ? salt : cipherSalt != null ? cipherSalt.getBytes(StandardCharsets.UTF_8) : new byte[0];
      byte[] iv = java.util.Arrays.copyOf(sha256(saltBytes), cipher.getBlockSize());
      cipher.init(mode, key, new javax.crypto.spec.IvParameterSpec(iv));
      byte[] out = cipher.doFinal(data);
      Object value = !text ? out : mode == javax.crypto.Cipher.ENCRYPT_MODE
          ? java.util.Base64.getEncoder().encodeToString(out) : new String(out, StandardCharsets.UTF_8);
      return new WrapperImpl$RDNACoreResult(0, value);
    } catch (Exception e) {
      log("payload crypto: " + e);
      return new WrapperImpl$RDNACoreResult(RDNA.RDNAErrorID.RDNA_ERR_INVALID_ARGS.intValue, null);
    }
  }

  /** Asks the app for the LDA of the current request: onGetLDAAuth's (or for a TOTP onGetTOTLDAPAuth's) positional arguments. */
  private void requestLda(int statusCode) {
    if (totpUser != null) {
      invokeUpCall("onGetTOTLDAPAuth", totpUser, RDNA.RDNAChallengeOpMode.RDNA_CHALLENGE_OP_VERIFY.intValue, ldaCapability,
          0, ldaAttempts, new java.util.HashMap<>(), 0);
      return;
    }
    int opMode = ldaUpdate ? RDNA.RDNAChallengeOpMode.RDNA_OP_UPDATE_CREDENTIALS.intValue
        : ldaEnable ? RDNA.RDNAChallengeOpMode.RDNA_CHALLENGE_OP_SET.intValue
        : RDNA.RDNAChallengeOpMode.RDNA_CHALLENGE_OP_VERIFY.intValue;
    invokeUpCall("onGetLDAAuth", loggedInUser, opMode, ldaCapability, 0, 0, ldaAttempts, new java.util.HashMap<>(),
        statusCode, "Invalid pattern", 0);
  }

  /**
   * Ends the LDA request: a TOTP request gets onTOTPGenerated (RFC 6238 over the user's registered
   * seed), a credential update onUpdateCredentialResponse; otherwise the mode changes on success, and
   * the app gets onDeviceAuthManagementStatus.
   */
  private void ldaDone(int errorCode) {
    if (totpUser != null) {
      try {
        JSONObject totp = new JSONObject().put("userID", totpUser)
            .put("error", new JSONObject(RdnaJsonCodec.serializeError(jniGetErrorStruct(errorCode))));
        if (errorCode == 0) {
          long now = System.currentTimeMillis();
          totp.put("TOTP", totp(totpUser, now)).put("expiryTime", 30 - now / 1000 % 30);
        }
        totpUser = null;
        invokeUpCall("onTOTPGenerated", totp.toString());
      } catch (Exception e) {
        log("TOTP: " + e);
      }
      return;
    }
    if (ldaUpdate) {
      try {
        RDNA.RDNAError error = jniGetErrorStruct(errorCode);
        invokeUpCall("onUpdateCredentialResponse", new JSONObject().put("userID", loggedInUser).put("credType", "Pattern")
            .put("error", new JSONObject(RdnaJsonCodec.serializeError(error))).toString());
      } catch (Exception e) {
        log("credential update: " + e);
      }
      return;
    }
    if (errorCode == 0) {
      ldaModes.put(ldaCapability, ldaEnable);
      if (ldaModes.containsValue(true)) {
        storage("onStoreData", agentInfo + ":lda", ldaModes.toString(), 2);
      } else {
        storage("onClearData", agentInfo + ":lda");
      }
      if (ldaCapability == RDNA.RDNALDACapabilities.RDNA_LDA_FINGERPRINT.intValue && ldaEnable) {
        storage("onStorePrivateKey", 0, agentInfo, "lda", java.util.Base64.getEncoder().encodeToString(
            new java.security.SecureRandom().generateSeed(32)));
      } else if (ldaCapability == RDNA.RDNALDACapabilities.RDNA_LDA_FINGERPRINT.intValue) {
        storage("removePrivateKey", 0, agentInfo, "lda");
      }
    }
    try {
      RDNA.RDNAError error = jniGetErrorStruct(errorCode);
      invokeUpCall("onDeviceAuthManagementStatus", new JSONObject().put("userID", loggedInUser)
          .put("OpMode", ldaEnable ? 1 : 0).put("ldaType", ldaCapability)
          .put("error", new JSONObject(RdnaJsonCodec.serializeError(error)))
          .put("status", status(errorCode == 0 ? 100 : 102, errorCode == 0 ? "Success" : error.getErrorString()))
          .toString());
    } catch (Exception e) {
      log("LDA status: " + e);
    }
  }

  /**
   * Keeps the device's LDA modes, its LDA key and the users' TOTP secrets in the app's store
   * through the storage up-calls, and logs what they answer; the stand-in keeps its own copy, as
   * the store needs the native secret table.
   */
  private Object storage(String upCall, Object... args) {
    try {
      Object result = invokeUpCall(upCall, args);
      log("storage " + upCall + ": " + result);
      return result;
    } catch (IllegalStateException e) {
      log("storage " + upCall + ": " + e.getCause().getCause());
      return null;
    }
  }

  /** Calls one of WrapperImpl's up-calls by name, as the core does through JNI. */
  private Object invokeUpCall(String name, Object... args) {
    try {
      for (java.lang.reflect.Method method : WrapperImpl.class.getDeclaredMethods()) {
        if (method.getName().equals(name)) {
          method.setAccessible(true);
          return method.isVarArgs() ? method.invoke(wrapper, new Object[] {args}) : method.invoke(wrapper, args);
        }
      }
      throw new NoSuchMethodException(name);
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  private static byte[] sha256(String text) {
    return sha256(String.valueOf(text).getBytes(StandardCharsets.UTF_8));
  }

  private static byte[] sha256(byte[] bytes) {
    try {
      return java.security.MessageDigest.getInstance("SHA-256").digest(bytes);
    } catch (java.security.NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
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
  private void sdkSettings(BufferedReader in, PrintWriter out, java.util.ArrayDeque<String> pending) throws IOException {
    out.println("SETTINGS");
    Object[] slots = new Object[20];
    slots[10] = sessionId;
    // the server's other lines that come first wait for the session's reader
    String line;
    while ((line = in.readLine()) != null && !line.startsWith("{")) {
      pending.add(line);
    }
    slots[18] = line;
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

  /** An IDV result in the callbacks' JSON: what formatted error answers (getFormattedMessage) carry. */
  @Implementation
  protected String jniGenerateSerializedErrorResponse(String response, int statusCode, String statusMessage,
      int errorCode) {
    return jniIDVPalmVerifyResponse(response, errorCode, statusCode, statusMessage);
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

  /** A status as the server and the callbacks' JSON carry it. */
  static JSONObject status(int statusCode, String statusMessage) {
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
