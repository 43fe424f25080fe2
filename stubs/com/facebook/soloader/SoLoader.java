// Stand-in for SoLoader (com.facebook.soloader): React Native's native libraries do not load on
// the JVM, so there is nothing to unpack or load.
package com.facebook.soloader;

import android.content.Context;

public class SoLoader {
  public static void init(Context context, boolean nativeExopackage) {
  }
}
