// Stand-in for the marketing SDK core's FcmConfig (not served).
package com.moengage.core.config;

public class FcmConfig {
  public final boolean isRegistrationEnabled;

  public FcmConfig(boolean isRegistrationEnabled) {
    this.isRegistrationEnabled = isRegistrationEnabled;
  }
}
