// Stand-in for the marketing SDK core's MoEngage (not served): the SDK's configuration and the
// start of its default instance.
package com.moengage.core;

import android.app.Application;
import android.util.Log;

import com.moengage.core.config.FcmConfig;
import com.moengage.core.config.LogConfig;
import com.moengage.core.config.NotificationConfig;
import com.moengage.core.internal.SdkInstanceManager;

public class MoEngage {
  public final Builder builder;

  private MoEngage(Builder builder) {
    this.builder = builder;
  }

  public static void initialiseDefaultInstance(MoEngage moEngage) {
    Log.i("MoEngage", "initialised " + moEngage.builder.appId + " on " + moEngage.builder.dataCenter);
    SdkInstanceManager.INSTANCE.initialiseDefaultInstance(moEngage);
  }

  public static class Builder {
    public final Application application;
    public final String appId;
    public final DataCenter dataCenter;
    public NotificationConfig notificationConfig;
    public FcmConfig fcmConfig;
    public LogConfig logConfig;

    public Builder(Application application, String appId, DataCenter dataCenter) {
      this.application = application;
      this.appId = appId;
      this.dataCenter = dataCenter;
    }

    public Builder configureNotificationMetaData(NotificationConfig config) {
      notificationConfig = config;
      return this;
    }

    public Builder configureFcm(FcmConfig config) {
      fcmConfig = config;
      return this;
    }

    public Builder configureLogs(LogConfig config) {
      logConfig = config;
      return this;
    }

    public MoEngage build() {
      return new MoEngage(this);
    }
  }
}
