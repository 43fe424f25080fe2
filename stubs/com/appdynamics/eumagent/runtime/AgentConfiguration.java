// Stand-in for the AppDynamics EUM agent's AgentConfiguration (not served): the agent's settings.
package com.appdynamics.eumagent.runtime;

import android.content.Context;

public final class AgentConfiguration {
  final String appKey;
  final Context context;
  final String collectorURL;
  final String screenshotURL;
  final boolean loggingEnabled;

  private AgentConfiguration(Builder builder) {
    appKey = builder.appKey;
    context = builder.context;
    collectorURL = builder.collectorURL;
    screenshotURL = builder.screenshotURL;
    loggingEnabled = builder.loggingEnabled;
  }

  public static Builder builder() {
    return new Builder();
  }

  public static final class Builder {
    private String appKey;
    private Context context;
    private String collectorURL;
    private String screenshotURL;
    private boolean loggingEnabled;

    public Builder withAppKey(String appKey) {
      this.appKey = appKey;
      return this;
    }

    public Builder withContext(Context context) {
      this.context = context;
      return this;
    }

    public Builder withCollectorURL(String collectorURL) {
      this.collectorURL = collectorURL;
      return this;
    }

    public Builder withScreenshotURL(String screenshotURL) {
      this.screenshotURL = screenshotURL;
      return this;
    }

    public Builder withLoggingEnabled(boolean loggingEnabled) {
      this.loggingEnabled = loggingEnabled;
      return this;
    }

    public AgentConfiguration build() {
      if (appKey == null || context == null) {
        throw new IllegalArgumentException("app key and context are required");
      }
      return new AgentConfiguration(this);
    }
  }
}
