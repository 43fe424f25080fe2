// Stand-in for the AppDynamics EUM agent's InstrumentationCallbacks (not served): the agent records
// nothing here, and the streams are the connection's own.
package com.appdynamics.eumagent.runtime;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;

import android.view.View;

public final class InstrumentationCallbacks {
  private InstrumentationCallbacks() {
  }

  public static void requestAboutToBeSent(URLConnection connection) {
  }

  public static void requestSent(URLConnection connection) {
  }

  public static void requestHarvestable(HttpURLConnection connection) {
  }

  public static void networkError(URLConnection connection, IOException error) {
  }

  public static InputStream getInputStream(URLConnection connection) throws IOException {
    return connection.getInputStream();
  }

  public static InputStream getErrorStream(HttpURLConnection connection) {
    return connection.getErrorStream();
  }

  /** The instrumented form of view.setOnClickListener: the agent only watches it, so it sets it. */
  public static void setOnClickListenerCalled(View view, View.OnClickListener listener) {
    view.setOnClickListener(listener);
  }
}
