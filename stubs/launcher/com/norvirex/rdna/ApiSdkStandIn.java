// Stand-in for the native core libapisdk: a Robolectric shadow that answers WrapperImpl's jni* calls
// and makes the up-calls of a server flow, talking to the auth server at the host and port given to
// Initialize. It supplies none of the native secret-table values or derived keys.
package com.norvirex.rdna;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.UUID;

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
    JSONArray list = new JSONArray();
    for (RDNA.RDNAThreat threat : threats) {
      Field action = RDNA.RDNAThreat.class.getDeclaredField("configuredAction");
      action.setAccessible(true);
      RDNA.RDNAAppInfo app = threat.getAppInfo();
      RDNA.RDNANetworkInfo network = threat.getNetworkInfo();
      list.put(new JSONObject().put("threatId", threat.getThreatId()).put("threatName", threat.getThreatName())
          .put("threatMsg", threat.getThreatMsg()).put("threatReason", threat.getThreatReason())
          .put("threatCategory", threat.getThreatCategory()).put("threatSeverity", threat.getThreatSeverity())
          .put("configuredAction", action.get(threat))
          .put("appInfo", new JSONObject().put("appName", app.getAppName()).put("appSha256", app.getAppSha256())
              .put("packageName", app.getPackageName()))
          .put("networkInfo", new JSONObject().put("ssid", network.getSSID()).put("bssid", network.getBSSID())
              .put("maliciousAddress", network.getMaliciousAddress())
              .put("maliciousMacAddress", network.getMaliciousMacAddress()))
          .put("shouldProceedWithThreats", threat.isShouldProceedWithThreats())
          .put("rememberActionForSession", threat.isRememberActionForSession()));
    }
    return list.toString();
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
  private int httpRequests;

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

  /** Sends the request on a thread of its own; the reply goes to forwardHttpResponse with the caller's context. */
  @Implementation
  protected WrapperImpl$RDNACoreResult jniOpenHttpConnection(int method, String url, String[] headers, byte[] body,
      WrapperImpl$RDNAHttpContext httpContext) {
    int requestId = ++httpRequests;
    Thread request = new Thread(() -> {
      try {
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        connection.setRequestMethod(method == RDNA.RDNAHTTPMethods.RDNA_HTTP_POST.intValue ? "POST" : "GET");
        for (int i = 0; headers != null && i + 1 < headers.length; i += 2) {
          connection.setRequestProperty(headers[i], headers[i + 1]);
        }
        if (body != null && method == RDNA.RDNAHTTPMethods.RDNA_HTTP_POST.intValue) {
          connection.setDoOutput(true);
          connection.getOutputStream().write(body);
        }
        int status = connection.getResponseCode();
        java.util.HashMap<String, String> replyHeaders = new java.util.HashMap<>();
        connection.getHeaderFields().forEach((name, values) -> {
          if (name != null) {
            replyHeaders.put(name, String.join(",", values));
          }
        });
        java.io.InputStream stream = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        byte[] reply = stream == null ? new byte[0] : stream.readAllBytes();
        wrapper.forwardHttpResponse(httpContext, 0, requestId, status, connection.getResponseMessage(), replyHeaders, reply);
      } catch (IOException e) {
        wrapper.forwardHttpResponse(httpContext, RDNA.RDNAErrorID.RDNA_ERR_INVALID_HTTP_RESPONSE.intValue, requestId, 0,
            String.valueOf(e), new java.util.HashMap<>(), null);
      }
    }, "apisdk-http");
    request.setDaemon(true);
    request.start();
    return new WrapperImpl$RDNACoreResult(0, requestId);
  }

  /** TOTP registrations kept on the device: user, then seed and password digest (hex). */
  private final java.util.Map<String, String[]> totpUsers = new java.util.TreeMap<>();
  private String totpUser;
  private int totpAttempts;

  @Implementation
  protected int jniIsTOTContextValid() {
    return totpUsers.isEmpty() ? 0 : 1;
  }

  @Implementation
  protected WrapperImpl$RDNACoreResult jniFetchRegisteredTOTPUsers() {
    return new WrapperImpl$RDNACoreResult(0, totpUsers.keySet().toArray(new String[0]));
  }

  @Implementation
  protected int jniGenerateTOTP(String userId) throws Exception {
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
    byte[] seed = new java.math.BigInteger("1" + registration[0], 16).toByteArray();
    String code = AuthServerStandIn.totp(java.util.Arrays.copyOfRange(seed, 1, seed.length), now / 30_000);
    upCall("onTOTPGenerated", totpStatus(AuthServerStandIn.SUCCESS, "Success").put("TOTP", code)
        .put("expiryTime", 30 - now / 1000 % 30).toString());
    return 0;
  }

  private JSONObject totpStatus(int statusCode, String message) throws Exception {
    return new JSONObject().put("userID", totpUser).put("attemptsLeft", totpAttempts).put("challengeResponse",
        new JSONObject().put("status", new JSONObject().put("statusCode", statusCode).put("statusMessage", message)));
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
        serverSays(line);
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
}
