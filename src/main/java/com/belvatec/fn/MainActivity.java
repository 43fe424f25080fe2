/*
 * Hosts the React Native root component "main" through an Expo-wrapped delegate. On creation it
 * checks whether the telephony service reports a device ID, requests notification, location,
 * phone-state and SMS permissions on API 33 and above, and starts the AppDynamics agent with
 * settings from Splunkbasenewprod. The latest instance is kept in the static mainActivity field
 * and cleared on destroy only if it is still that instance. On API 30 and below, back presses move
 * the task to the background instead of finishing it.
 */
package com.belvatec.fn;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.appdynamics.eumagent.runtime.AgentConfiguration;
import com.appdynamics.eumagent.runtime.Instrumentation;
import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint;
import com.facebook.react.defaults.DefaultReactActivityDelegate;
import com.moengage.pushbase.MoEPushHelper;

import expo.modules.ReactActivityDelegateWrapper;

public class MainActivity extends ReactActivity {

  /**
   * onRequestPermissionsResult matches this code to recognise replies to its own permission
   * dialog.
   */
  final int PERMISSION_REQUEST_CODE = 112;
  private static int frameIndex;

  private static int stackFrames = 1;

  static {
    stackFrames = 37 % 128;
  }

  public static boolean messagestatus;

  /**
   * Holds the live activity for static access; set in onCreate and cleared in onDestroy.
   */
  public static MainActivity mainActivity;
  @Override
  public void onCreate(Bundle savedInstanceState) {
    int i = 2 % 2;
    int i2 = stackFrames + 9;
    frameIndex = i2 % 128;

    // The theme has to be set before super.onCreate so the window is built with it.
    setTheme(R.style.AppTheme);
    // Passing null instead of savedInstanceState means no saved state is restored when the
    // activity is recreated.
    super.onCreate(null);
    MainActivity.mainActivity = this;

    try {
      // Without phone-state access these calls throw SecurityException; the catch prints it and
      // creation continues. Only whether an ID exists is logged, never its value.
      String imei = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
      Log.i("ALEX id :=", imei != null ? "present" : "absent");
      String imei2 = getSystemService(TelephonyManager.class).getImei();
      Log.i("ALEX id 2:=", imei2 != null ? "present" : "absent");
    } catch (Exception e) {
      e.printStackTrace();
    }

    // POST_NOTIFICATIONS exists only from API 33, hence the check for versions above 32.
    if (Build.VERSION.SDK_INT > 32) {
      if (!shouldShowRequestPermissionRationale("112")) {
        int i3 = stackFrames + 29;
        frameIndex = i3 % 128;
        getNotificationPermission();
      }
    }

    try {
      // If agent setup throws, the trace is printed and onCreate returns early, but the activity
      // keeps running.
      INIT_SPLUNK(Splunkbasenewprod.BASEKEY);
    } catch (Exception e) {
      e.printStackTrace();
      return;
    }
    int i4 = stackFrames + 27;
    frameIndex = i4 % 128;
    if (i4 % 2 != 0) {
      String str = null;
      str.hashCode();
      throw null;
    }
  }



  /**
   * @Desc Write the method to get android runtime permissions
   */

  public void getNotificationPermission() {
    int i = 2 % 2;
    int i2 = stackFrames + 3;
    frameIndex = i2 % 128;
    boolean oddFrame = i2 % 2 != 0;
    try {
      if (oddFrame ? Build.VERSION.SDK_INT > 74 : Build.VERSION.SDK_INT > 32) {
        // All four permissions share one system dialog under PERMISSION_REQUEST_CODE, and the
        // answer arrives in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(
                this,
                new String[]{
                        Manifest.permission.POST_NOTIFICATIONS,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.SEND_SMS},
                PERMISSION_REQUEST_CODE);
        // The push SDK then makes its own push-permission request through this same activity.
        MoEPushHelper.getInstance().requestPushPermission(this);
        stackFrames = (frameIndex + 107) % 128;
      }
    } catch (Exception e) {
      // Any exception abandons the request without a retry or a log.
      return;
    }
    int i3 = stackFrames + 83;
    frameIndex = i3 % 128;
    if ((i3 % 2 != 0)) {
      String str = null;
      str.hashCode();
      throw null;
    }
  }
  @Override
  public void onRequestPermissionsResult(int n, @NonNull String[] arrstring, @NonNull int[] arrn) {
    int i = 2 % 2;
    super.onRequestPermissionsResult(n, arrstring, arrn);
    // Replies to other request codes are handled only by the superclass.
    if (n != PERMISSION_REQUEST_CODE) return;
    if (arrn.length > 0) {
      stackFrames = (frameIndex + 39) % 128;
      int n2 = arrn[0];
    }
    stackFrames = (frameIndex + 11) % 128;
  }

  /**
   * Returns the name of the main component registered from JavaScript.
   * This is used to schedule rendering of the component.
   */
  @Override
  public String getMainComponentName() {
    // This must match the name the JavaScript bundle registers its root component under, or
    // nothing renders.
    int i = 2 % 2;
    int i2 = stackFrames + 85;
    frameIndex = i2 % 128;
    if ((i2 % 2 != 0)) {
      String str = null;
      str.hashCode();
      throw null;
    }
    return "main";
  }

  /**
   * Returns the instance of the {@link ReactActivityDelegate}. There the RootView is created and
   * you can specify the renderer you wish to use - the new renderer (Fabric) or the old renderer
   * (Paper).
   */

  @Override
  public ReactActivityDelegate createReactActivityDelegate() {
    int i = 2 % 2;
    // The delegate renders that component; the new-architecture flag comes from BuildConfig and is
    // false in this build.
    String base = getMainComponentName();
    ReactActivityDelegateWrapper delegate = new ReactActivityDelegateWrapper(
    this,
    BuildConfig.IS_NEW_ARCHITECTURE_ENABLED,
    new DefaultReactActivityDelegate(
        this,
        base,
        DefaultNewArchitectureEntryPoint.getFabricEnabled()));
    int i2 = stackFrames + 11;
    frameIndex = i2 % 128;
    return delegate;
  }


  @Override
  public void invokeDefaultOnBackPressed() {
    int i = 2 % 2;
    // On API 30 and below, back at the root sends the task to the background; if moveTaskToBack
    // returns false, the default handling runs instead.
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
      int i2 = stackFrames + 105;
      frameIndex = i2 % 128;
      if (!(i2 % 2 != 0)) {
        if (!moveTaskToBack(false)) {
          super.invokeDefaultOnBackPressed();
        }
      } else {
        if (!moveTaskToBack(false)) {
          super.invokeDefaultOnBackPressed();
        }
      }
      stackFrames = (frameIndex + 23) % 128;
      int i3 = frameIndex + 23;
      if ((i3 % 2 == 0)) {
        String str = null;
        str.hashCode();
        throw null;
      }
      return;
    }
    super.invokeDefaultOnBackPressed();
    stackFrames = (frameIndex + 67) % 128;
  }

  @Override
  public void onDestroy() {
    int i = 2 % 2;
    int i2 = stackFrames + 3;
    frameIndex = i2 % 128;
    super.onDestroy();
    // The identity check stops an older instance being destroyed after a newer one, for example on
    // recreation, from clearing the newer reference.
    if (MainActivity.mainActivity == this) {
      MainActivity.mainActivity = null;
    }
    if (i2 % 2 != 0) {
      String str = null;
      str.hashCode();
      throw null;
    }
    stackFrames = (frameIndex + 91) % 128;
  }

  /**
   * Builds the agent configuration from the given app key and the collector and screenshot URLs in
   * Splunkbasenewprod, with agent logging off, then starts it; a failure is printed and swallowed.
   */
  public void INIT_SPLUNK(String base) {
    int i = 2 % 2;
    stackFrames = (frameIndex + 51) % 128;
    try {
      AgentConfiguration agentConfiguration = AgentConfiguration.builder().
       withAppKey(base)
       .withContext(this.getApplicationContext())
       .withCollectorURL(Splunkbasenewprod.CURL)
       .withScreenshotURL(Splunkbasenewprod.SURL)
       .withLoggingEnabled(false)

       .build();

      Instrumentation.start(agentConfiguration);

    } catch (Exception e) {
      e.printStackTrace();
      return;
    }
    stackFrames = (frameIndex + 79) % 128;
    int i3 = frameIndex + 79;
    if ((i3 % 2 == 0)) {
      String str = null;
      str.hashCode();
      throw null;
    }
  }


  public String getData() {
    int i = 2 % 2;
    int i2 = stackFrames + 73;
    frameIndex = i2 % 128;
    if ((i2 % 2 != 0)) {
      String str = null;
      str.hashCode();
      throw null;
    }
    return "";
  }

}
