// Stand-in for React Native's ReactApplicationContext (react-android): the app context that
// native modules get.
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;

import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class ReactApplicationContext extends ContextWrapper {
  /** What JavaScript receives through RCTDeviceEventEmitter: each event as "name data", in order. */
  public final BlockingQueue<String> jsEvents = new LinkedBlockingQueue<>();

  public ReactApplicationContext(Context context) {
    super(context.getApplicationContext());
  }

  /** The JS side of the bridge: only the device event emitter is there. */
  public <T> T getJSModule(Class<T> moduleInterface) {
    DeviceEventManagerModule.RCTDeviceEventEmitter emitter = (eventName, data) -> jsEvents.add(eventName + " " + data);
    return moduleInterface.cast(emitter);
  }
}
