// Stand-in for the marketing SDK's React Native bridge MoEInitializer (not served).
package com.moengage.react;

import android.content.Context;

import com.moengage.core.MoEngage;

public final class MoEInitializer {
  public static final MoEInitializer INSTANCE = new MoEInitializer();

  private MoEInitializer() {
  }

  public void initializeDefaultInstance(Context context, MoEngage.Builder builder) {
    MoEngage.initialiseDefaultInstance(builder.build());
  }
}
