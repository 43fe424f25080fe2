// Stand-in for the marketing SDK's MoEPushHelper (not served): push needs Firebase and the SDK's
// servers, so it only notes that push would ask for the notification permission.
package com.moengage.pushbase;

import android.app.Activity;
import android.util.Log;

public class MoEPushHelper {
  private static final MoEPushHelper INSTANCE = new MoEPushHelper();

  public static MoEPushHelper getInstance() {
    return INSTANCE;
  }

  public void requestPushPermission(Activity activity) {
    Log.i("MoEngage", "push permission requested by " + activity.getLocalClassName());
  }
}
