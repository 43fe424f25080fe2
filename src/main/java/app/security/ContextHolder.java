/*
 * Mutable bundle of a context with retry count, operation mode and tag, read through static
 * getters.
 */
package app.security;

import android.content.Context;

public final class ContextHolder {
  public final Context context;
  /**
   * The retry count and operation mode start at zero until a caller assigns them.
   */
  public int retryCount = 0;
  public int opMode = 0;
  public String tag = "";

  public ContextHolder(Context context) {
    this.context = context;
  }

  public static Context getContext(ContextHolder builder) {
    return builder.context;
  }

  public static int getRetryCount(ContextHolder builder) {
    return builder.retryCount;
  }

  public static String getTag(ContextHolder builder) {
    return builder.tag;
  }

  public static int getOpMode(ContextHolder builder) {
    return builder.opMode;
  }
}
