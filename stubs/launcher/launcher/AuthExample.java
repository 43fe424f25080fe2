// Example of the auth SDK: creates RDNAImpl, answers RDNACallbacks by printing each callback, sets
// SelriTixIdvCallback as its IDV callback (printing each event it sends to JS), and calls the API
// methods named on its command line ("name" or "name:arg,arg"; an enum argument by its number),
// against the native core stand-in and its auth server stand-in on 127.0.0.1.
package launcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.facebook.react.bridge.ReactApplicationContext;

import com.norvirex.rdna.ApiSdkStandIn;
import com.norvirex.rdna.AuthServerStandIn;
import com.norvirex.rdna.RDNA;
import com.norvirex.rdna.RDNAImpl;
import com.norvirex.rdna.ThreatConfig;
import com.selritix.SelriTixIdvCallback;
import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ApiSdkStandIn.class)
public class AuthExample {
  static String[] calls = {"Initialize:example-agent", "getDeviceID", "getAgentID", "getSessionID", "getSdkVersion",
      "pauseRuntime", "resumeRuntime", "terminate"};

  public static void main(String[] args) {
    // the test runs in Robolectric's class loader, with statics of its own: the calls go through a property
    if (args.length > 0) {
      System.setProperty("authExample.calls", String.join(" ", args));
    }
    org.junit.runner.Result result = new JUnitCore().run(AuthExample.class);
    for (Failure failure : result.getFailures()) {
      failure.getException().printStackTrace();
    }
    System.exit(result.wasSuccessful() ? 0 : 1);
  }

  /** The caller's side of the SDK: every callback is handed on as "name payload". */
  public static class Callbacks implements RDNA.RDNACallbacks {
    private final Activity activity;
    private final Consumer<String> out;

    public Callbacks(Activity activity, Consumer<String> out) {
      this.activity = activity;
      this.out = out;
    }

    private int print(String name, Object payload) {
      out.accept(name + " " + payload);
      return 0;
    }

    @Override public Context getDeviceContext() { return activity.getApplicationContext(); }
    @Override public Activity getCurrentActivity() { return activity; }
    @Override public RDNA.RDNAIWACreds getCredentials(String domain) { print("getCredentials", domain); return null; }
    @Override public String getDeviceToken() { return null; }
    @Override public String getLoginId() { return null; }
    @Override public int onTerminate(String s) { return print("onTerminate", s); }
    @Override public int onResumeRuntime(String s) { return print("onResumeRuntime", s); }
    @Override public int onPauseRuntime(String s) { return print("onPauseRuntime", s); }
    @Override public int onConfigReceived(String s) { return print("onConfigReceived", s); }
    @Override public int onGetAllChallengeStatus(String s) { return print("onGetAllChallengeStatus", s); }
    @Override public int onGetPostLoginChallenges(String s) { return print("onGetPostLoginChallenges", s); }
    @Override public int onLogOff(String s) { return print("onLogOff", s); }
    @Override public int onGetRegistredDeviceDetails(String s) { return print("onGetRegistredDeviceDetails", s); }
    @Override public int onUpdateDeviceDetails(String s) { return print("onUpdateDeviceDetails", s); }
    @Override public int onGetNotifications(String s) { return print("onGetNotifications", s); }
    @Override public int onUpdateNotification(String s) { return print("onUpdateNotification", s); }
    @Override public int onGetNotificationsHistory(String s) { return print("onGetNotificationsHistory", s); }
    @Override public void onInitialized(String s) { print("onInitialized", s); }
    @Override public void onInitializeError(String s) { print("onInitializeError", s); }
    @Override public void onInitializeProgress(String s) { print("onInitializeProgress", s); }
    @Override public void onSessionTimeout(String s) { print("onSessionTimeout", s); }
    @Override public void onUserConsentThreats(String s) { print("onUserConsentThreats", s); }
    @Override public void onTerminateWithThreats(String s) { print("onTerminateWithThreats", s); }
    @Override public void getUser(String s) { print("getUser", s); }
    @Override public void onHandleCustomChallenge(String s) { print("onHandleCustomChallenge", s); }
    @Override public void getActivationCode(String s) { print("getActivationCode", s); }
    @Override public void getDeviceName(String s) { print("getDeviceName", s); }
    @Override public void getEmailOTP(String s) { print("getEmailOTP", s); }
    @Override public void getSMSOTP(String s) { print("getSMSOTP", s); }
    @Override public void getPassword(String s) { print("getPassword", s); }
    @Override public void getSecretAnswer(String s) { print("getSecretAnswer", s); }
    @Override public void getTOTPPassword(String s) { print("getTOTPPassword", s); }
    @Override public void getUserConsentForLDA(String s) { print("getUserConsentForLDA", s); }
    @Override public void onUserLoggedIn(String s) { print("onUserLoggedIn", s); }
    @Override public void onUserLoggedOff(String s) { print("onUserLoggedOff", s); }
    @Override public void onLoginIdUpdateStatus(String s) { print("onLoginIdUpdateStatus", s); }
    @Override public void onSelectSecretQuestionAnswer(String s) { print("onSelectSecretQuestionAnswer", s); }
    @Override public void onTOTPGenerated(String s) { print("onTOTPGenerated", s); }
    @Override public void onTOTPRegistrationStatus(String s) { print("onTOTPRegistrationStatus", s); }
    @Override public void onUpdateCredentialResponse(String s) { print("onUpdateCredentialResponse", s); }
    @Override public void onUserEnrollmentResponse(String s) { print("onUserEnrollmentResponse", s); }
    @Override public void onAccessTokenRefreshed(String s) { print("onAccessTokenRefreshed", s); }
    @Override public void onAuthenticateUserAndSignData(String s) { print("onAuthenticateUserAndSignData", s); }
    @Override public void onCredentialsAvailableForUpdate(String s) { print("onCredentialsAvailableForUpdate", s); }
    @Override public void onDeviceAuthManagementStatus(String s) { print("onDeviceAuthManagementStatus", s); }
    @Override public void onForgotLoginIDStatus(String s) { print("onForgotLoginIDStatus", s); }
    @Override public void activateUserOptions(String s) { print("activateUserOptions", s); }
    @Override public void addNewDeviceOptions(String s) { print("addNewDeviceOptions", s); }
    @Override public void permissionRequired(String s) { print("permissionRequired", s); }
    @Override public void onSdkLogPrintRequest(RDNA.RDNALoggingLevel level, String message) {
      print("onSdkLogPrintRequest", level + " " + message);
    }
  }

  /** A started activity with the app's native library folder, which Robolectric leaves unset. */
  public static Activity activity() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    File lib = new File(activity.getFilesDir(), "lib");
    lib.mkdirs();
    activity.getApplicationInfo().nativeLibraryDir = lib.getPath();
    return activity;
  }

  /**
   * The server's threat settings: the device checks, every labelled threat with the given action
   * but "OS Outdated" with its own, and an OS version above the host's.
   */
  public static String threatConfig(String action, String osOutdatedAction) throws Exception {
    JSONObject actions = new JSONObject();
    for (Object label : ThreatConfig.labelsByThreat.values()) {
      actions.put((String) label, action);
    }
    actions.put("OS Outdated", osOutdatedAction);
    return new JSONObject().put("includeSystemThreats", true).put("minOSVersion", 99)
        .put("threatActions", actions).toString();
  }

  /** Lets the SDK's background threads work and runs what they post to the main thread. */
  public static void idle(long millis) throws InterruptedException {
    for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
      Thread.sleep(10);
      ShadowLooper.idleMainLooper();
    }
  }

  @Test
  public void run() throws Exception {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    RDNAImpl rdna = new RDNAImpl();
    ReactApplicationContext reactContext = new ReactApplicationContext(activity);
    rdna.setIDVCallback(new SelriTixIdvCallback(reactContext));
    String[] consent = new String[1];
    String[] questions = new String[1];
    String[] devices = new String[1];
    String[] notifications = new String[1];
    // the callback that answered the last Initialize (initialized, its error, or the threats found)
    String[] started = new String[1];
    Callbacks callbacks = new Callbacks(activity, event -> {
      System.out.println(event);
      if (event.matches("(onInitialized|onInitializeError|onUserConsentThreats|onTerminateWithThreats) .*")) {
        started[0] = event;
      }
      if (event.startsWith("onUserConsentThreats ")) {
        consent[0] = event.substring("onUserConsentThreats ".length());
      } else if (event.startsWith("onSelectSecretQuestionAnswer ")) {
        questions[0] = event.substring("onSelectSecretQuestionAnswer ".length());
      } else if (event.startsWith("onGetRegistredDeviceDetails ")) {
        devices[0] = event.substring("onGetRegistredDeviceDetails ".length());
      } else if (event.startsWith("onGetNotifications ")) {
        notifications[0] = event.substring("onGetNotifications ".length());
      }
    });
    String saved = null;
    Object last = null;
    ((ShadowBiometricManager) Shadow.extract(activity.getSystemService(android.hardware.biometrics.BiometricManager.class)))
        .setCanAuthenticate(true);
    com.sun.net.httpserver.HttpServer echo = null;
    try (AuthServerStandIn server = new AuthServerStandIn(60_000)) {
      String named = System.getProperty("authExample.calls");
      for (String call : named != null ? named.split(" ") : calls) {
        String[] parts = call.split(":", 2);
        String[] args = parts.length > 1 ? parts[1].split(",", -1) : new String[0];
        Object result;
        switch (parts[0]) {
          case "threats":
            server.threatConfig = threatConfig(args[0], args.length > 1 ? args[1] : args[0]);
            result = server.threatConfig;
            break;
          case "enroll":
            AuthServerStandIn.User user = server.addUser(args[0]);
            user.email = args.length > 1 ? args[1] : null;
            result = "activation code sent: " + user.sent;
            break;
          case "setSecretQuestionAnswer":
            String[] chosen = args[0].split("=", 2);
            String question = new JSONObject(questions[0]).getJSONArray("questions").getString(Integer.parseInt(chosen[0]));
            result = rdna.setSecretQuestionAnswer(new RDNA.RDNASecretQuestionAnswer[] {
                new RDNA.RDNASecretQuestionAnswer(question, chosen[1])}, Integer.parseInt(args[1]));
            break;
          case "service":
            result = server.services.put(new JSONObject().put("serviceName", args[0]).put("targetHNIP", args[1])
                .put("targetPort", Integer.parseInt(args[2])));
            break;
          case "openHttpConnection":
            // to a local echo server on a free port, started here and stopped with the example
            if (echo == null) {
              echo = com.sun.net.httpserver.HttpServer.create(
                  new java.net.InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), 0), 0);
              echo.createContext("/", exchange -> {
                byte[] reply = ("echo " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + new String(exchange.getRequestBody().readAllBytes())).getBytes();
                exchange.sendResponseHeaders(200, reply.length);
                exchange.getResponseBody().write(reply);
                exchange.close();
              });
              echo.start();
            }
            RDNA.RDNAHTTPRequest request = new RDNA.RDNAHTTPRequest();
            request.method = RDNA.RDNAHTTPMethods.valueOf("RDNA_HTTP_" + args[0]);
            request.url = "http://127.0.0.1:" + echo.getAddress().getPort() + args[1];
            request.body = args.length > 2 ? args[2].getBytes() : null;
            result = rdna.openHttpConnection(request, status -> {
              System.out.println("onHttpResponse request " + status.getRequestID() + " " + status.getResponse().getStatusCode()
                  + " " + new String(status.getResponse().getBody()));
              return 0;
            });
            break;
          case "updateDeviceDetails":
            // the first device of the last list, with the new name
            JSONObject device = new JSONObject(devices[0]).getJSONObject("response").getJSONArray("Permanent")
                .getJSONObject(0).put("devName", args[1].replace('_', ' ')).put("status", "Update");
            result = rdna.updateDeviceDetails(args[0], new JSONObject().put("Permanent", new JSONArray().put(device)).toString());
            break;
          case "takeActionOnThreats":
            for (int i = 0; i < 200 && consent[0] == null; i++) {
              idle(100);
            }
            JSONArray threats = new JSONArray(consent[0]);
            for (int i = 0; i < threats.length(); i++) {
              threats.getJSONObject(i).put("shouldProceedWithThreats", Boolean.parseBoolean(args[0]));
            }
            consent[0] = null;
            result = rdna.takeActionOnThreats(threats.toString());
            break;
          case "Initialize":
            started[0] = null;
            result = rdna.Initialize(args.length > 0 ? args[0] : "example-agent", callbacks, "127.0.0.1",
                args.length > 1 ? Integer.parseInt(args[1]) : server.port(), "AES/CBC/PKCS5Padding", "example-salt",
                null, null, null, RDNA.RDNALoggingLevel.RDNA_LOG_VERBOSE, activity);
            if (new JSONObject((String) result).getInt("longErrorCode") != 0) {
              started[0] = (String) result; // refused at once: no callback follows
            }
            break;
          case "resumeRuntime":
            result = rdna.resumeRuntime(args.length > 0 ? args[0] : saved, callbacks, null,
                RDNA.RDNALoggingLevel.RDNA_LOG_VERBOSE, activity);
            break;
          case "biometric":
            result = answerBiometric(args[0]);
            break;
          case "drawPattern":
            result = drawPattern(args[0]);
            break;
          case "closePattern":
            result = ShadowDialog.getLatestDialog().findViewById(com.norvirex.rdna.R.id.btn_close).performClick();
            break;
          case "getSdkVersion":
            Method version = Class.forName("com.norvirex.rdna.WrapperImpl").getMethod("getSdkVersionStatus");
            version.setAccessible(true);
            result = version.invoke(null);
            break;
          default:
            Method method = null;
            for (Method m : RDNA.class.getMethods()) {
              if (m.getName().equals(parts[0]) && m.getParameterCount() == args.length) {
                method = m;
              }
            }
            if (method == null) {
              System.out.println(call + ": no such method");
              continue;
            }
            Object[] values = new Object[args.length];
            for (int i = 0; i < args.length; i++) {
              if (args[i].startsWith("@sent:")) {
                // the code the server last sent the user out of band (mail, SMS)
                args[i] = server.user(args[i].substring("@sent:".length())).sent;
              } else if (args[i].startsWith("@service:")) {
                args[i] = (String) rdna.getServiceByServiceName(args[i].substring("@service:".length())).getResult();
              } else if (args[i].equals("@notification")) {
                // the first notification of the last list
                args[i] = new JSONObject(notifications[0]).getJSONObject("response").getJSONArray("notifications")
                    .getJSONObject(0).getString("notification_uuid");
              }
              Class<?> type = method.getParameterTypes()[i];
              values[i] = args[i].equals("null") ? null : args[i].equals("$") ? last
                  : args[i].equals("@activity") ? activity
                  : type == int.class ? (Object) Integer.parseInt(args[i])
                  : type == boolean.class ? (Object) Boolean.parseBoolean(args[i])
                  : type == byte[].class ? args[i].getBytes(StandardCharsets.UTF_8)
                  : type.isEnum() ? type.getEnumConstants()[Integer.parseInt(args[i])] : args[i];
            }
            result = method.invoke(rdna, values);
        }
        if (result instanceof RDNA.RDNAStatus) {
          RDNA.RDNAStatus<?> status = (RDNA.RDNAStatus<?>) result;
          if (parts[0].equals("pauseRuntime")) {
            saved = (String) status.getResult();
          }
          last = status.getResult();
          result = "errorCode " + status.getErrorCode() + ", result "
              + (last instanceof byte[] ? Base64.getEncoder().encodeToString((byte[]) last) : last);
        }
        System.out.println(call + " -> " + result);
        // as a caller does, a started Initialize is waited for until the SDK answers it (or 30 s)
        for (int i = 0; parts[0].equals("Initialize") && started[0] == null && i < 300; i++) {
          idle(100);
        }
        idle(300);
        for (String event; (event = reactContext.jsEvents.poll()) != null; ) {
          System.out.println("JS event " + event);
        }
        settle();
        showScreen();
      }
    } finally {
      if (echo != null) {
        echo.stop(0);
      }
    }
  }

  /** The device's part: runs what is posted to the main thread and starts the activities asked for. */
  public static void settle() throws Exception {
    for (Intent next; ; ) {
      org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
      next = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
      if (next == null) {
        return;
      }
      Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
    }
  }

  private static String lastToast;

  /** Prints the pattern dialog on screen (prompt, attempts left) and a new toast. */
  static void showScreen() {
    android.app.Dialog dialog = ShadowDialog.getLatestDialog();
    if (dialog != null && dialog.isShowing() && dialog.findViewById(com.norvirex.rdna.R.id.txt_pattern) != null) {
      android.widget.TextView attempts = dialog.findViewById(com.norvirex.rdna.R.id.txt_attempts_left);
      System.out.println("screen: " + ((android.widget.TextView) dialog.findViewById(com.norvirex.rdna.R.id.txt_pattern)).getText()
          + (attempts.getVisibility() == View.VISIBLE ? ", " + attempts.getText() : ""));
    }
    String toast = org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    if (toast != null && !toast.equals(lastToast)) {
      System.out.println("toast: " + toast);
    }
    lastToast = toast;
  }

  /** The user at the biometric prompt on screen: success, failure (a system error), cancel or lockout. */
  public static String answerBiometric(String outcome) {
    switch (outcome) {
      case "success":
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        break;
      case "cancel":
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(
            android.hardware.biometrics.BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "cancelled");
        break;
      case "lockout":
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(
            android.hardware.biometrics.BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT, "too many attempts");
        break;
      default:
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(
            android.hardware.biometrics.BiometricPrompt.BIOMETRIC_ERROR_HW_UNAVAILABLE, "sensor unavailable");
    }
    return outcome;
  }

  /** The user drawing on the pattern grid on screen, through the dots numbered 1 to 9. */
  public static String drawPattern(String dots) {
    View grid = ShadowDialog.getLatestDialog().findViewById(com.norvirex.rdna.R.id.pattern);
    if (grid.getWidth() == 0) {
      grid.layout(0, 0, 300, 300);
    }
    long time = SystemClock.uptimeMillis();
    float x = 0;
    float y = 0;
    for (int i = 0; i < dots.length(); i++) {
      int cell = dots.charAt(i) - '1';
      x = grid.getWidth() * (cell % 3 * 2 + 1) / 6f;
      y = grid.getHeight() * (cell / 3 * 2 + 1) / 6f;
      grid.dispatchTouchEvent(MotionEvent.obtain(time, time, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
    }
    grid.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, y, 0));
    return dots;
  }
}
