/*
 * Handler that reacts to any message by posting two runnables, each built around this handler, at
 * most once apiece. firstSeen gates pollTask and lastSeen gates checkTask, with -1 meaning the
 * time is unset. networkCheckPending and scanPending record each post so that repeated messages do
 * not post again.
 */
package app.security;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** Posts the poll and check tasks once each, when their times are set. */
public final class TimerHandler extends Handler {
  public static final int STATE_IDLE = 0;
  public final AppScanHandler appScanHandler;
  public final ThreatCheckRunnable pollTask;
  public final PeriodicThreatCheck checkTask;
  public long firstSeen, lastSeen, installTime;
  public boolean destroyed = false, networkCheckPending = false, scanPending = false;

  public ThreatScanHandler callback;
  public NetworkEngine admin;

  public TimerHandler(Looper looper, AppScanHandler runner) {
    super(looper);
    this.appScanHandler = runner;
    this.pollTask = new ThreatCheckRunnable(this);
    this.checkTask = new PeriodicThreatCheck(this);
  }

  @Override
  public final void handleMessage(Message message) {
    // The message contents are ignored; this method sets the pending flags but never clears them.
    if (!(firstSeen == -1 || networkCheckPending)) {
      post(pollTask);
      networkCheckPending = true;
    }

    if (!(lastSeen == -1 || scanPending)) {
      post(checkTask);
      scanPending = true;
    }
  }
}
