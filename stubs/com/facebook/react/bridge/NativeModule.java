// Stand-in for React Native's NativeModule (react-android): a module that JS reaches by name.
package com.facebook.react.bridge;

public interface NativeModule {
  String getName();
}
