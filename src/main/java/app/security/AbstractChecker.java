/*
 * Base holder for an Android context and the threat types a checker covers.
 */
package app.security;

import android.content.Context;

public abstract class AbstractChecker {
  public final ThreatType[] checks;
  public final Context context;

  public AbstractChecker(Context context, ThreatType[] checks) {
    this.context = context;
    this.checks = checks;
  }
}
