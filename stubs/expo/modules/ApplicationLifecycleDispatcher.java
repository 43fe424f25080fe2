// Stand-in for Expo's ApplicationLifecycleDispatcher (npm expo): it hands the events to the
// lifecycle listeners of the autolinked Expo packages, and no package of this tree registers one.
package expo.modules;

import android.app.Application;
import android.content.res.Configuration;

public final class ApplicationLifecycleDispatcher {
  private ApplicationLifecycleDispatcher() {
  }

  public static void onApplicationCreate(Application application) {
  }

  public static void onConfigurationChanged(Application application, Configuration newConfig) {
  }
}
