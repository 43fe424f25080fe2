package app.security;

import android.content.Context;

/**
 * Keeps the context and the given rule array itself, without copying it.
 */
public abstract class AbstractChecker {
  public final CheckRule[] checks;
  public final Context context;

  public AbstractChecker(Context context, CheckRule[] checks) {
    this.context = context;
    this.checks = checks;
  }
}
