// Stand-in for the AppDynamics EUM agent (not served): a monitoring service, so it reports nothing
// and only logs that it was started.
package com.appdynamics.eumagent.runtime;

import android.util.Log;

public final class Instrumentation {
  private Instrumentation() {
  }

  public static void start(AgentConfiguration configuration) {
    Log.i("AppDynamics", "agent started, collector " + configuration.collectorURL);
  }
}
