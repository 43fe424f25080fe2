/*
 * Adds the app's own native modules to React Native: createNativeModules builds a new SmsModule
 * and EncryptModule on each call, and createViewManagers returns no view managers.
 */
package com.belvatec.fn;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Pick up the application package and add
 * device function as needed
 */
public class MyAppPackage implements ReactPackage {
  private static int frameIndex = 1;

  private static int stackFrames;

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext context) {
    int n = 2 % 2;
    stackFrames = (frameIndex + 23) % 128;
    int n2 = frameIndex + 23;
    if ((n2 % 2 != 0)) {
      Collections.emptyList();
      throw null;
    }
    // An empty immutable list: this package provides no native views.
    List<ViewManager> list = Collections.emptyList();
    frameIndex = (stackFrames + 41) % 128;
    return list;
  }

  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    int n = 2 % 2;
    // New instances on each call, so each React context gets its own modules.
    List<NativeModule> modules = new ArrayList<>();
    modules.add(new SmsModule(reactContext));
    modules.add(new EncryptModule(reactContext));
    stackFrames = (frameIndex + 17) % 128;
    return modules;
  }

}
