// Stand-in for React Native's DefaultNewArchitectureEntryPoint (react-android): Fabric needs the
// native renderer, which does not run here.
package com.facebook.react.defaults;

public final class DefaultNewArchitectureEntryPoint {
  private DefaultNewArchitectureEntryPoint() {
  }

  public static boolean getFabricEnabled() {
    return false;
  }
}
