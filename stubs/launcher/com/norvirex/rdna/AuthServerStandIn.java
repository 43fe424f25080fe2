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
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * "INIT agentInfo" opens a session (sending "CONFIG json" first when threat settings are set) and
 * "RESUME sessionId" takes a known one back; both answer "SESSION id status", an unknown session
 * "ERROR status" (status: the JSON of statusCode and statusMessage); "SETTINGS" answers the IDV
 * settings on one line. The core sends "DEVICE json", its fingerprint, with each session start.
 * "SHIP count" asks the core for its threat log, which comes back as "LOGS json" and is
 * acknowledged with "SHIPPED 0". A connection idle for longer than the session timeout gets
 * "TIMEOUT" and is closed.
 * A new session asks for the user ("UP onGetUser json"); each answer ("USER id",
 * "ACTIVATION_CODE code", ...) is checked against the users it keeps and answered with the next
 * challenge, or the same one with the status it computes.
 */
public final class AuthServerStandIn implements AutoCloseable {
  private final ServerSocket server;
  private final int sessionTimeoutMs;
  private final Set<String> sessions = new HashSet<>();
  /** The IDV settings (document scan configuration, databases) that "SETTINGS" answers. */
  public volatile String idvSettings = "{}";

  /** The enterprise's services (serviceName, targetHNIP, targetPort) a new session gets. */
  public final JSONArray services = new JSONArray();
  /** The threat settings a new session gets (a JSON object of ThreatConfig's fields), or null. */
  public volatile String threatConfig;
  private volatile PrintWriter client;
  private final BlockingQueue<String> shipped = new LinkedBlockingQueue<>();
  /** The device fingerprints the sessions sent, newest last. */
  public final BlockingQueue<String> devices = new LinkedBlockingQueue<>();

  public AuthServerStandIn(int sessionTimeoutMs) throws IOException {
    this.sessionTimeoutMs = sessionTimeoutMs;
    server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
    Thread accept = new Thread(this::accept, "auth-server");
    accept.setDaemon(true);
    accept.start();
  }

  /** Asks the session's core for up to count threat logs and returns the JSON it ships. */
  public String shipThreatLogs(int count) throws InterruptedException {
    client.println("SHIP " + count);
    return shipped.poll(10, TimeUnit.SECONDS);
  }

  /** The activation and sign-up steps a user goes through on a new device, then the login step. */
  static final String[] ACTIVATION = {"onGetActivationCode", "onGetEmailOTP", "onGetSMSOTP",
      "onSelectSecretQuestionAnswer", "onGetPassword", "onHandleCustomChallenge", "onGetUserConsentForLDA",
      "onGetDeviceName"};
  static final String[] LOGIN = {"onGetPassword"};
  static final String[] FORGOT = {"onGetEmailOTP", "onGetPassword"};
  static final String[] UPDATE = {"onGetPassword"};
  static final String[] UNBLOCK = {"onGetEmailOTP"};
  static final String[] SIGN = {"onGetPassword"};
  static final String[] QUESTIONS = {"What was the name of your first school?", "In which city were you born?"};
  static final int SUCCESS = 100;
  static final int WRONG_ANSWER = 102;
  static final int ATTEMPTS_EXHAUSTED = 103;
  static final int BLOCKED = 138;
  static final int CANCELLED = 153;
  static final int UNKNOWN_USER = 146;
  static final int POLICY = 190;
  static final int UNKNOWN_SESSION = 141;
  private final SecureRandom random = new SecureRandom();
  private final Map<String, User> users = new HashMap<>();
  private java.security.KeyPair signingKeys;

  /** What the server keeps of a user; {@code sent} is the last code it sent the user out of band (mail, SMS). */
  public static final class User {
    String activationCode;
    public volatile String sent;
    String password;
    String question;
    String answer;
    boolean ldaConsent;
    String deviceName;
    public volatile String email;
    byte[] totpSeed;
    /** Registered devices by binding ("Permanent", "Temporary"), each in the app's device JSON. */
    final JSONObject devices = new JSONObject();
    /** Notifications waiting for the user's action, and those acted on. */
    final JSONArray notifications = new JSONArray();
    final JSONArray history = new JSONArray();
    boolean blocked;
  }

  /** One connection's place in the challenge flow. */
  private static final class Flow {
    String user;
    String device;
    String step = "onGetUser";
    int attempts = 3;
    String[] steps = {};
    boolean loggedIn;
    JSONObject signing;
  }

  /** Enrols a user (as the enterprise does) and sends the activation code; returns the user's record. */
  public synchronized User addUser(String userId) {
    User user = new User();
    user.activationCode = code();
    user.sent = user.activationCode;
    users.put(userId, user);
    return user;
  }

  public synchronized User user(String userId) {
    return users.get(userId);
  }

  /** Whether the code is the user's TOTP for this or the previous 30-second step. */
  public synchronized boolean totpValid(String userId, String code) throws Exception {
    long step = System.currentTimeMillis() / 30_000;
    byte[] seed = users.get(userId).totpSeed;
    return code.equals(totp(seed, step)) || code.equals(totp(seed, step - 1));
  }

  /** RFC 6238 TOTP: six digits of the HMAC-SHA1 of the time step. */
  static String totp(byte[] seed, long step) throws Exception {
    javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA1");
    mac.init(new javax.crypto.spec.SecretKeySpec(seed, "HmacSHA1"));
    byte[] hash = mac.doFinal(java.nio.ByteBuffer.allocate(8).putLong(step).array());
    int offset = hash[hash.length - 1] & 0xf;
    int value = java.nio.ByteBuffer.wrap(hash, offset, 4).getInt() & 0x7fffffff;
    return String.format("%06d", value % 1_000_000);
  }

  static byte[] sha256(String text) throws Exception {
    return java.security.MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
  }

  static String hex(byte[] bytes) {
    StringBuilder text = new StringBuilder();
    for (byte b : bytes) {
      text.append(String.format("%02x", b));
    }
    return text.toString();
  }

  /** The key the server signs the users' data with (RSA, made at first use). */
  public synchronized java.security.KeyPair signingKeys() throws Exception {
    if (signingKeys == null) {
      signingKeys = java.security.KeyPairGenerator.getInstance("RSA").generateKeyPair();
    }
    return signingKeys;
  }

  private String code() {
    return String.format("%06d", random.nextInt(1_000_000));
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
      Flow flow = new Flow();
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
        client = out;
        String[] words = line.split(" ", 2);
        String arg = words.length > 1 ? words[1] : "";
        if (words[0].equals("INIT")) {
          flow.device = UUID.nameUUIDFromBytes(arg.getBytes(StandardCharsets.UTF_8)).toString();
          String id = UUID.nameUUIDFromBytes((arg + "#" + sessions.size()).getBytes(StandardCharsets.UTF_8)).toString();
          synchronized (sessions) {
            sessions.add(id);
          }
          if (threatConfig != null) {
            out.println("CONFIG " + threatConfig);
          }
          out.println("SESSION " + id + " " + ApiSdkStandIn.status(SUCCESS, "Success"));
          out.println("SERVICES " + services);
          answer(out, flow, "START", "");
        } else if (words[0].equals("RESUME")) {
          boolean known;
          synchronized (sessions) {
            known = sessions.contains(arg);
          }
          out.println(known ? "SESSION " + arg + " " + ApiSdkStandIn.status(SUCCESS, "Success")
              : "ERROR " + ApiSdkStandIn.status(UNKNOWN_SESSION, "Unknown session " + arg));
        } else if (words[0].equals("DEVICE")) {
          devices.add(arg);
        } else if (words[0].equals("LOGS")) {
          out.println("SHIPPED 0");
          shipped.add(arg);
        } else if (words[0].equals("SETTINGS")) {
          out.println(idvSettings);
        } else if (!words[0].equals("BYE")) {
          answer(out, flow, words[0], arg);
        } else {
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

  /** Checks an answer to the current challenge and sends the next one (or the same, with the computed status). */
  private synchronized void answer(PrintWriter out, Flow flow, String kind, String arg) {
    try {
      User user = flow.user == null ? null : users.get(flow.user);
      if (kind.equals("START")) {
        ask(out, flow, SUCCESS, "Success");
        return;
      }
      if (kind.equals("USER")) {
        if (!users.containsKey(arg)) {
          ask(out, flow, UNKNOWN_USER, "User " + arg + " is not enrolled");
          return;
        }
        flow.user = arg;
        if (users.get(arg).blocked) {
          ask(out, flow, BLOCKED, "User " + arg + " is blocked");
          return;
        }
        start(out, flow, users.get(arg).deviceName == null ? ACTIVATION : LOGIN);
        return;
      }
      if (status(out, flow, user, kind, arg)) {
        return;
      }
      if (kind.equals("LOGOFF")) {
        boolean ok = flow.loggedIn && arg.equals(flow.user);
        if (ok) {
          flow.loggedIn = false;
          flow.step = "onGetUser";
        }
        out.println("UP onUserLoggedOff " + payload(flow, ok ? SUCCESS : UNKNOWN_USER, ok ? "Success" : "User " + arg + " is not logged in"));
        if (ok) {
          ask(out, flow, SUCCESS, "Success");
        }
        return;
      }
      if (kind.equals("RESEND") && flow.step.equals(ACTIVATION[0])) {
        user.activationCode = code();
        user.sent = user.activationCode;
        flow.attempts = 3;
        ask(out, flow, SUCCESS, "Activation code sent again");
        return;
      }
      String problem = check(flow, user, kind, arg);
      if (problem != null) {
        if (--flow.attempts > 0) {
          ask(out, flow, problem.startsWith("Password") ? POLICY : WRONG_ANSWER, problem);
        } else {
          if (flow.steps == LOGIN) {
            user.blocked = true;
          }
          flow.step = "onGetUser";
          flow.attempts = 3;
          ask(out, flow, ATTEMPTS_EXHAUSTED, "Attempts exhausted");
        }
        return;
      }
      flow.attempts = 3;
      int next = java.util.Arrays.asList(flow.steps).indexOf(flow.step) + 1;
      if (next < flow.steps.length) {
        flow.step = flow.steps[next];
        ask(out, flow, SUCCESS, "Success");
      } else if (flow.steps == UPDATE) {
        flow.step = "onUserLoggedIn";
        out.println("UP onUpdateCredentialResponse " + payload(flow, SUCCESS, "Password updated"));
      } else if (flow.steps == SIGN) {
        java.security.Signature signer = java.security.Signature.getInstance("SHA256withRSA");
        signer.initSign(signingKeys().getPrivate());
        signer.update(flow.signing.getString("payload").getBytes(StandardCharsets.UTF_8));
        flow.signing.put("dataSignature", java.util.Base64.getEncoder().encodeToString(signer.sign()));
        flow.step = "onUserLoggedIn";
        out.println("UP onAuthenticateUserAndSignData " + payload(flow, SUCCESS, "Success").put("signedData", flow.signing));
      } else if (flow.steps == UNBLOCK) {
        user.blocked = false;
        start(out, flow, LOGIN);
      } else {
        flow.loggedIn = true;
        flow.step = "onUserLoggedIn";
        out.println("UP onUserLoggedIn " + payload(flow, SUCCESS, "Success"));
        // TOTP registration: the user's seed and a digest of the password that unlocks it on the device
        if (user.totpSeed == null) {
          user.totpSeed = new byte[20];
          random.nextBytes(user.totpSeed);
        }
        out.println("TOTP " + flow.user + " " + hex(user.totpSeed) + " " + hex(sha256(user.password)));
      }
    } catch (Exception e) {
      out.println("UP " + flow.step + " " + JSONObject.quote(String.valueOf(e)));
    }
  }

  private void start(PrintWriter out, Flow flow, String[] steps) throws Exception {
    flow.steps = steps;
    flow.step = steps[0];
    flow.attempts = 3;
    ask(out, flow, SUCCESS, "Success");
  }

  /** Credential management and what the server tells of a user; false when the request is none of these. */
  private boolean status(PrintWriter out, Flow flow, User user, String kind, String arg) throws Exception {
    String[] args = arg.split(" ", 2);
    User named = users.get(args[0]);
    switch (kind) {
      case "GET_CONFIG":
        out.println("STATUS RDNA_METH_GET_CONFIG " + payload(flow, named == null ? UNKNOWN_USER : SUCCESS, "Success")
            .put("config", new JSONObject().put("passwordMinLength", 8).put("attempts", 3)
                .put("secretQuestions", new JSONArray(QUESTIONS))));
        return true;
      case "GET_ALL_CHALLENGES":
        JSONArray challenges = new JSONArray();
        if (named != null) {
          challenges.put(new JSONObject().put("challengeName", "password").put("set", named.password != null))
              .put(new JSONObject().put("challengeName", "secretQA").put("set", named.answer != null)
                  .put("question", named.question))
              .put(new JSONObject().put("challengeName", "lda").put("set", named.ldaConsent));
        }
        out.println("STATUS RDNA_METH_GET_ALL_CHALLENGES " + payload(flow, named == null ? UNKNOWN_USER : SUCCESS,
            named == null ? "User " + args[0] + " is not enrolled" : "Success").put("challenges", challenges));
        return true;
      case "POST_LOGIN_CHALLENGES":
        boolean in = flow.loggedIn && args[0].equals(flow.user);
        out.println("STATUS RDNA_METH_GET_POST_LOGIN_CHALLENGES " + payload(flow, in ? SUCCESS : UNKNOWN_USER,
            in ? "Success" : "User " + args[0] + " is not logged in").put("useCaseName", args[1])
            .put("challenges", new JSONArray(in ? UPDATE : new String[0])));
        return true;
      case "UPDATE_FLOW":
        if (flow.loggedIn && arg.equals("Password")) {
          start(out, flow, UPDATE);
        } else {
          out.println("UP onUpdateCredentialResponse " + payload(flow, WRONG_ANSWER, "No update flow for " + arg));
        }
        return true;
      case "UPDATE_PASSWORD":
        JSONObject update = new JSONObject(arg);
        String problem = !flow.loggedIn ? "Not logged in"
            : !update.getString("current").equals(user.password) ? "Invalid password"
            : update.getString("new").length() < 8 ? "Password must have at least 8 characters" : null;
        if (problem == null) {
          user.password = update.getString("new");
        }
        out.println("UP onUpdateCredentialResponse " + payload(flow, problem == null ? SUCCESS
            : problem.startsWith("Password") ? POLICY : WRONG_ANSWER, problem == null ? "Password updated" : problem));
        return true;
      case "FORGOT_PASSWORD":
        if (!arg.isEmpty()) {
          flow.user = arg;
        }
        if (flow.user == null || !users.containsKey(flow.user) || flow.loggedIn) {
          ask(out, flow, UNKNOWN_USER, "No user to recover");
        } else {
          start(out, flow, FORGOT);
        }
        return true;
      case "FORGOT_LOGIN_ID":
        String found = null;
        for (Map.Entry<String, User> entry : users.entrySet()) {
          if (args[1].equals(entry.getValue().email)) {
            found = entry.getKey();
            entry.getValue().sent = found;
          }
        }
        out.println("UP onForgotLoginIDStatus " + payload(flow, found == null ? UNKNOWN_USER : SUCCESS,
            found == null ? "No user with " + args[0] + " " + args[1] : "Login ID sent"));
        return true;
      case "RESET_BLOCKED":
        if (user != null && user.blocked) {
          start(out, flow, UNBLOCK);
        } else {
          ask(out, flow, WRONG_ANSWER, "No blocked user to reset");
        }
        return true;
      case "SIGN":
        JSONObject request = new JSONObject(arg);
        if (flow.loggedIn && request.getInt("authenticatorType") == RDNA.RDNAAuthenticatorType.RDNA_AUTH_PASS.intValue) {
          flow.signing = request;
          start(out, flow, SIGN);
        } else {
          out.println("UP onAuthenticateUserAndSignData " + payload(flow, WRONG_ANSWER, flow.loggedIn
              ? "Authenticator not supported" : "Not logged in"));
        }
        return true;
      case "RESET_SIGN":
        if (flow.steps == SIGN && !flow.step.equals("onUserLoggedIn")) {
          flow.step = "onUserLoggedIn";
          out.println("UP onAuthenticateUserAndSignData " + payload(flow, CANCELLED, "Signing cancelled"));
        }
        return true;
      case "GET_DEVICES":
        if (named == null || !flow.loggedIn) {
          out.println("STATUS RDNA_METH_GET_DEVICE_DETAILS " + payload(flow, UNKNOWN_USER, "Not logged in"));
          return true;
        }
        JSONObject devices = new JSONObject(named.devices.toString());
        for (String binding : new String[] {"Permanent", "Temporary"}) {
          JSONArray list = devices.optJSONArray(binding);
          for (int i = 0; list != null && i < list.length(); i++) {
            list.getJSONObject(i).put("currentDevice", list.getJSONObject(i).getString("devUUID").equals(flow.device));
          }
        }
        out.println("STATUS RDNA_METH_GET_DEVICE_DETAILS " + payload(flow, SUCCESS, "Success").put("response", devices));
        return true;
      case "UPDATE_DEVICES":
        JSONObject changes = new JSONObject(args[1]);
        int changed = 0;
        for (String binding : new String[] {"Permanent", "Temporary"}) {
          JSONArray wanted = changes.optJSONArray(binding);
          JSONArray kept = named == null ? null : named.devices.optJSONArray(binding);
          for (int i = 0; wanted != null && kept != null && i < wanted.length(); i++) {
            for (int k = 0; k < kept.length(); k++) {
              JSONObject device = kept.getJSONObject(k);
              if (device.getString("devUUID").equals(wanted.getJSONObject(i).optString("devUUID"))) {
                changed++;
                if (wanted.getJSONObject(i).optString("status").equals("Delete")) {
                  kept.remove(k);
                } else {
                  device.put("devName", wanted.getJSONObject(i).getString("devName"));
                }
                break;
              }
            }
          }
        }
        boolean ok = flow.loggedIn && changed > 0;
        out.println("STATUS RDNA_METH_UPDATE_DEVICE_DETAILS " + payload(flow, ok ? SUCCESS : UNKNOWN_USER,
            ok ? changed + " devices updated" : "No such device"));
        return true;
      case "GET_NOTIFICATIONS":
      case "NOTIFICATION_HISTORY":
        JSONObject query = new JSONObject(arg);
        boolean history = kind.equals("NOTIFICATION_HISTORY");
        String method = history ? "RDNA_METH_GET_NOTIFICATION_HISTORY" : "RDNA_METH_GET_NOTIFICATIONS";
        if (!flow.loggedIn) {
          out.println("STATUS " + method + " " + payload(flow, UNKNOWN_USER, "Not logged in"));
          return true;
        }
        JSONArray all = history ? user.history : user.notifications;
        JSONArray page = new JSONArray();
        int count = query.getInt("recordCount");
        for (int i = query.getInt("startIndex"); i < all.length() && (count == 0 || page.length() < count); i++) {
          JSONObject item = all.getJSONObject(i);
          if (history && (!query.optString("status").isEmpty() && !query.optString("status").equals(item.getString("status"))
              || !query.optString("action").isEmpty() && !query.optString("action").equals(item.getString("action_performed"))
              || !(item.getString("subject") + " " + item.getString("body")).contains(query.optString("keyword")))) {
            continue;
          }
          page.put(item);
        }
        out.println("STATUS " + method + " " + payload(flow, SUCCESS, "Success").put("response",
            new JSONObject().put(history ? "history" : "notifications", page).put("total", all.length())));
        return true;
      case "UPDATE_NOTIFICATION":
        JSONObject acted = null;
        for (int i = 0; flow.loggedIn && i < user.notifications.length(); i++) {
          JSONObject item = user.notifications.getJSONObject(i);
          if (item.getString("notification_uuid").equals(args[0]) && item.getJSONArray("actions").toString().contains("\"" + args[1] + "\"")) {
            acted = (JSONObject) user.notifications.remove(i);
            user.history.put(acted.put("status", "UPDATED").put("action_performed", args[1]));
            break;
          }
        }
        out.println("STATUS RDNA_METH_UPDATE_NOTIFICATION " + payload(flow, acted != null ? SUCCESS : WRONG_ANSWER,
            acted != null ? "Success" : "No notification " + args[0] + " with action " + args[1]));
        return true;
      case "RESET_AUTH":
        flow.user = null;
        flow.loggedIn = false;
        flow.step = "onGetUser";
        ask(out, flow, SUCCESS, "Success");
        return true;
      default:
        return false;
    }
  }

  /** Null when the answer fits the current step (and is kept), else the problem. */
  private String check(Flow flow, User user, String kind, String arg) throws Exception {
    String expected = flow.step.replace("onGet", "").replace("onSelect", "").replace("onHandle", "");
    switch (flow.step + " " + kind) {
      case "onGetActivationCode ACTIVATION_CODE":
        return arg.equals(user.activationCode) ? null : "Invalid activation code";
      case "onGetEmailOTP EMAIL_OTP":
      case "onGetSMSOTP SMS_OTP":
        return arg.equals(user.sent) ? null : "Invalid OTP";
      case "onSelectSecretQuestionAnswer SECRET":
        JSONObject qa = new JSONArray(arg).getJSONObject(0);
        if (!java.util.Arrays.asList(QUESTIONS).contains(qa.optString("question")) || qa.optString("answer").isEmpty()) {
          return "Choose one of the questions and answer it";
        }
        user.question = qa.getString("question");
        user.answer = qa.getString("answer");
        return null;
      case "onGetPassword PASSWORD":
        JSONObject password = new JSONObject(arg);
        if (flow.steps == LOGIN || flow.steps == SIGN) {
          return password.getString("password").equals(user.password) ? null : "Invalid password";
        }
        if (password.getString("password").length() < 8) {
          return "Password must have at least 8 characters";
        }
        user.password = password.getString("password");
        return null;
      case "onHandleCustomChallenge CUSTOM":
        return new JSONObject(arg).optBoolean("termsAccepted") ? null : "The terms must be accepted";
      case "onGetUserConsentForLDA LDA_CONSENT":
        user.ldaConsent = new JSONObject(arg).getBoolean("consent");
        return null;
      case "onGetDeviceName DEVICE_NAME":
        if (arg.isEmpty()) {
          return "Device name is empty";
        }
        user.deviceName = arg;
        long now = System.currentTimeMillis();
        user.devices.append("Permanent", new JSONObject().put("devUUID", flow.device).put("devName", arg)
            .put("status", "Active").put("createdTs", new java.util.Date(now).toString()).put("createdTsEpoch", now)
            .put("lastAccessedTs", new java.util.Date(now).toString()).put("lastAccessedTsEpoch", now)
            .put("appUuid", UUID.nameUUIDFromBytes(flow.user.getBytes(StandardCharsets.UTF_8)).toString()));
        user.notifications.put(new JSONObject().put("notification_uuid", UUID.randomUUID().toString())
            .put("enterprise_id", "enterprise").put("create_ts", new java.util.Date(now).toString())
            .put("subject", "New device").put("body", "Was the device " + arg + " activated by you?")
            .put("actions", new JSONArray().put("Accept").put("Reject")));
        return null;
      default:
        return "Expected " + expected + ", got " + kind;
    }
  }

  /** Sends the flow's current challenge as the up-call the core makes for it. */
  private void ask(PrintWriter out, Flow flow, int statusCode, String message) throws Exception {
    JSONObject payload = payload(flow, statusCode, message);
    User user = flow.user == null ? null : users.get(flow.user);
    if (flow.step.equals("onGetEmailOTP") || flow.step.equals("onGetSMSOTP")) {
      if (statusCode == SUCCESS) {
        user.sent = code();
      }
    } else if (flow.step.equals("onSelectSecretQuestionAnswer")) {
      payload.put("questions", new JSONArray(QUESTIONS));
    } else if (flow.step.equals("onGetPassword")) {
      payload.put("challengeMode", flow.steps == LOGIN ? 0 : flow.steps == UPDATE ? 3 : flow.steps == SIGN ? 4 : 1);
    } else if (flow.step.equals("onHandleCustomChallenge")) {
      payload.put("challenge", new JSONObject().put("name", "terms").put("termsVersion", 2));
    } else if (flow.step.equals("onGetUserConsentForLDA")) {
      payload.put("challengeMode", 1).put("authenticationType", 1);
    }
    out.println("UP " + flow.step + " " + payload);
  }

  private JSONObject payload(Flow flow, int statusCode, String message) throws Exception {
    return new JSONObject().put("userID", flow.user == null ? "" : flow.user).put("attemptsLeft", flow.attempts)
        .put("challengeResponse", new JSONObject().put("status", ApiSdkStandIn.status(statusCode, message)));
  }

  @Override
  public void close() throws IOException {
    server.close();
  }
}
