// Stand-in for React Native's ReactInstanceManager (react-android). No JS engine runs on the JVM:
// it builds the packages' native modules and plays the JS side's calls into their @ReactMethods.
package com.facebook.react;

import android.app.Application;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReactInstanceManager {
  private final Application mApplication;
  private final List<ReactPackage> mPackages;
  private final Map<String, NativeModule> mModules = new LinkedHashMap<>();
  private ReactApplicationContext mCurrentReactContext;

  ReactInstanceManager(Application application, List<ReactPackage> packages) {
    mApplication = application;
    mPackages = packages;
  }

  public void createReactContextInBackground() {
    if (mCurrentReactContext != null) {
      return;
    }
    ReactApplicationContext context = new ReactApplicationContext(mApplication);
    for (ReactPackage reactPackage : mPackages) {
      for (NativeModule module : reactPackage.createNativeModules(context)) {
        mModules.put(module.getName(), module);
      }
      reactPackage.createViewManagers(context);
    }
    mCurrentReactContext = context;
  }

  public ReactApplicationContext getCurrentReactContext() {
    return mCurrentReactContext;
  }

  /** What JS does with NativeModules[module][method](...args): the Promise is the last argument. */
  public void callNativeMethod(String module, String method, List<?> args, Promise promise) throws Exception {
    NativeModule nativeModule = mModules.get(module);
    if (nativeModule == null) {
      throw new IllegalArgumentException("No native module " + module);
    }
    for (Method m : nativeModule.getClass().getMethods()) {
      if (!m.getName().equals(method) || !m.isAnnotationPresent(ReactMethod.class)) {
        continue;
      }
      Class<?>[] types = m.getParameterTypes();
      int promiseSlot = types.length > 0 && types[types.length - 1] == Promise.class ? 1 : 0;
      if (types.length - promiseSlot != args.size()) {
        throw new IllegalArgumentException(module + "." + method + " got " + args.size()
            + " arguments, expected " + (types.length - promiseSlot));
      }
      Object[] values = new Object[types.length];
      for (int i = 0; i < args.size(); i++) {
        values[i] = fromJs(args.get(i), types[i]);
      }
      if (promiseSlot == 1) {
        values[types.length - 1] = promise;
      }
      m.invoke(nativeModule, values);
      return;
    }
    throw new IllegalArgumentException("No @ReactMethod " + module + "." + method);
  }

  private static Object fromJs(Object value, Class<?> type) {
    if (value == null || type.isInstance(value)) {
      return value;
    }
    String text = String.valueOf(value);
    if (type == String.class) return text;
    if (type == int.class || type == Integer.class) return (int) Double.parseDouble(text);
    if (type == double.class || type == Double.class) return Double.parseDouble(text);
    if (type == boolean.class || type == Boolean.class) return Boolean.parseBoolean(text);
    throw new IllegalArgumentException("Cannot pass " + text + " as " + type.getSimpleName());
  }
}
