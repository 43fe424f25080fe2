package app.security;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** Posts the poll and check tasks once each, when their times are set. */
public final class TimerHandler extends Handler {
  /**
   * Any message runs both checks on the looper's thread. A time of -1 means unset. This method
   * never clears the scheduled flags, so each task is posted at most once.
   */
  public static final int STATE_IDLE = 0;
  public final AppScanHandler runner;
  public final ThreatCheckRunnable pollTask;
  public final PeriodicThreatCheck checkTask;
  public long lastCheckTime, lastWakeTime, retryTime;
  public boolean started = false, pollScheduled = false, checkScheduled = false;

  public ThreatScanHandler callback;
  public NetworkEngine listener;

  public TimerHandler(Looper looper, AppScanHandler runner) {
    super(looper);
    this.runner = runner;
    this.pollTask = new ThreatCheckRunnable(this);
    this.checkTask = new PeriodicThreatCheck(this);
  }

  @Override
  public final void handleMessage(Message message) {
    if (!(lastCheckTime == -1 || pollScheduled)) {
      post(pollTask);
      pollScheduled = true;
    }

    if (!(lastWakeTime == -1 || checkScheduled)) {
      post(checkTask);
      checkScheduled = true;
    }
  }
}
