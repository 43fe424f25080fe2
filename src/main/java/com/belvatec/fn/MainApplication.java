/*
 * Sets up the application process and supplies the React Native host. The host, wrapped for Expo,
 * returns the autolinked packages plus MyAppPackage, names the Expo virtual entry module, keeps
 * developer support off and Hermes on, and follows BuildConfig for the new architecture. onCreate
 * returns early in processes whose name differs from the package name; otherwise it loads native
 * libraries, configures and starts MoEngage with FCM and notification icons, initialises Flipper
 * and tells Expo's lifecycle dispatcher the app was created. Configuration changes are forwarded
 * to that dispatcher too.
 */
package com.belvatec.fn;

import android.app.Application;
import android.content.res.Configuration;
import android.util.Log;

import com.facebook.react.PackageList;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.defaults.DefaultReactNativeHost;
import com.facebook.soloader.SoLoader;
import com.moengage.core.DataCenter;
import com.moengage.core.MoEngage;
import com.moengage.core.config.FcmConfig;
import com.moengage.core.config.LogConfig;
import com.moengage.core.config.NotificationConfig;
import com.moengage.react.MoEInitializer;

import expo.modules.ApplicationLifecycleDispatcher;
import expo.modules.ReactNativeHostWrapper;

import java.util.List;

public class MainApplication extends Application implements ReactApplication {

  private static int frameIndex = 1;

  private static int stackFrames;
  /**
   * Created once per Application object; getReactNativeHost returns this same instance every time.
   */
  private final ReactNativeHost mReactNativeHost = new ReactNativeHostWrapper(this, new DefaultReactNativeHost(this) {
    private static int flowState = 1;

    // This field shadows the outer class's stackFrames, so the host's methods update their own
    // pair of counters.
    private static int stackFrames;

    @Override
    public List<ReactPackage> getPackages() {
      int n = 2 % 2;
      // PackageList holds the autolinked packages, and MyAppPackage is appended so SmsModule and
      // EncryptModule reach JavaScript.
      @SuppressWarnings("UnnecessaryLocalVariable")
      List<ReactPackage> packages = new PackageList(this).getPackages();
      // Packages that cannot be autolinked yet can be added manually here, for example:
      packages.add(new MyAppPackage());
      stackFrames = (flowState + 61) % 128;
      return packages;
    }

    @Override
    public String getJSMainModuleName() {
      int n = 2 % 2;
      stackFrames = (flowState + 79) % 128;
      int n2 = flowState + 79;
      if ((n2 % 2 != 0)) {
        String string = null;
        string.hashCode();
        throw null;
      }
      stackFrames = (flowState + 113) % 128;
      return ".expo/.virtual-metro-entry";
    }

    @Override
    public boolean getUseDeveloperSupport() {
      int n = 2 % 2;
      flowState = (stackFrames + 23) % 128;
      stackFrames = (flowState + 91) % 128;
      // Returning false keeps the developer menu and live bundle loading off.
      return false;
    }

    @Override
    public boolean isNewArchEnabled() {
      int n = 2 % 2;
      flowState = (stackFrames + 31) % 128;
      return BuildConfig.IS_NEW_ARCHITECTURE_ENABLED;
    }

    @Override
    public Boolean isHermesEnabled() {
      int n = 2 % 2;
      stackFrames = (flowState + 7) % 128;
      int n2 = flowState + 7;
      if ((n2 % 2 != 0)) {
        Boolean bl = true;
        String string = null;
        string.hashCode();
        throw null;
      }
      // Matches IS_HERMES_ENABLED in BuildConfig.
      Boolean bl = true;
      stackFrames = (flowState + 103) % 128;
      return bl;
    }
  });

  @Override
  public ReactNativeHost getReactNativeHost() {
    int n = 2 % 2;
    stackFrames = (frameIndex + 19) % 128;
    int n2 = frameIndex + 19;
    if ((n2 % 2 != 0)) {
      String string = null;
      string.hashCode();
      throw null;
    }
    return this.mReactNativeHost;
  }

  @Override
  public void onCreate() {
    int n = 2 % 2;
    int n2 = stackFrames + 109;
    frameIndex = n2 % 128;
    processCheck:
    {
      if ((n2 % 2 == 0)) {
        super.onCreate();
        try {
          MainApplication.getCurrentProcessName();
        } catch (Exception e) {
          Log.i("MORGAN", "Exception: " + e.getLocalizedMessage());
          e.printStackTrace();
          break processCheck;
        }
        String string = null;
        string.hashCode();
        throw null;
      }
      super.onCreate();

      try {
        // Application.getProcessName exists only from API 28. An Exception is logged and setup
        // continues as in the main process.
        String eventProcess = getCurrentProcessName();
        // A null name also falls through to the full setup.
        if (eventProcess != null) {
          int n3 = stackFrames + 121;
          frameIndex = n3 % 128;
          // Other processes of the app skip the initialization below
          if (!eventProcess.equalsIgnoreCase(getPackageName())) {
            Log.i("MORGAN", "Getprocess : " + eventProcess);
            return;
          }
        }
      } catch (Exception e) {
        Log.i("MORGAN", "Exception: " + e.getLocalizedMessage());
        e.printStackTrace();
      }
    }
    // SoLoader has to be initialised before any React Native native library loads.
    SoLoader.init(this, false);
    MoEngage.Builder builder = new MoEngage.Builder(this, "YOUR_MOENGAGE_APP_ID", DataCenter.DATA_CENTER_3);
    // Both the small and large notification icons use the launcher icon.
    builder.configureNotificationMetaData(new NotificationConfig(R.mipmap.ic_launcher, R.mipmap.ic_launcher))
            .configureFcm(
                    new FcmConfig(true)).configureLogs(new LogConfig(5, true)
            );
    // MoEngage is started through the React plugin's initializer with the configured builder, not
    // directly.
    MoEInitializer.INSTANCE.initializeDefaultInstance(getApplicationContext(), builder);


    ReactNativeFlipper.initializeFlipper(this, this.getReactNativeHost().getReactInstanceManager());
    // Expo modules hear about app creation only after the setup above has run.
    ApplicationLifecycleDispatcher.onApplicationCreate(this);


    stackFrames = (frameIndex + 99) % 128;
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    int n = 2 % 2;
    stackFrames = (frameIndex + 125) % 128;
    super.onConfigurationChanged(newConfig);
    // The superclass handles the change first, then Expo modules are told about it.
    ApplicationLifecycleDispatcher.onConfigurationChanged(this, newConfig);
    stackFrames = (frameIndex + 95) % 128;
  }

  private static String getCurrentProcessName ()
  {
    int n = 2 % 2;
    stackFrames = (frameIndex + 69) % 128;
    String string = Application.getProcessName();
    stackFrames = (frameIndex + 11) % 128;
    return string;
  }
}
