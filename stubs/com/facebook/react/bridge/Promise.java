// Stand-in for React Native's Promise (react-android): settles the JS caller's promise.
package com.facebook.react.bridge;

public interface Promise {
  void resolve(Object value);

  void reject(String code, Throwable throwable);
}
