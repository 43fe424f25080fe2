// Stand-in for React Native's ReactApplication (react-android): the app's access to its host.
package com.facebook.react;

public interface ReactApplication {
  ReactNativeHost getReactNativeHost();
}
