// Stand-in for React Native's DefaultReactNativeHost (react-android): the host of the 0.72 template.
package com.facebook.react.defaults;

import android.app.Application;

import com.facebook.react.ReactNativeHost;

public abstract class DefaultReactNativeHost extends ReactNativeHost {
  protected DefaultReactNativeHost(Application application) {
    super(application);
  }

  public boolean isNewArchEnabled() {
    return false;
  }

  public Boolean isHermesEnabled() {
    return true;
  }
}
