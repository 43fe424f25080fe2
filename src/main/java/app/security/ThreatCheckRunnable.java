package app.security;

import android.os.Handler;

import com.calveria.log.KLog;

public final class ThreatCheckRunnable implements Runnable {
   public final TimerHandler monitor;

   public ThreatCheckRunnable(TimerHandler timerHandler) {
      this.monitor = timerHandler;
   }

   @Override
   public final void run() {
      // Checks run only while monitor.destroyed is false. Once it turns true, nothing is reposted
      // and the chain ends.
      if (!this.monitor.destroyed) {
         KLog.d("Executing network threat check ...");
         Handler handler = this.monitor.admin;
         handler.sendMessage(handler.obtainMessage());
         TimerHandler timer = this.monitor;
         // Reschedules itself using firstSeen as the delay in milliseconds.
         timer.postDelayed(this, timer.firstSeen);
      }
   }
}
