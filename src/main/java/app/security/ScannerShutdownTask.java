/*
 * Shuts down a ThreatManager once. Under stateLock, when enabled is set, it clears the flag, drops
 * pending handler messages, and detaches and releases HealthChecker. It then quits the handler
 * thread and releases any waiting latch. A second run finds enabled false and does nothing. Each
 * phase catches its own exceptions, so a failed HealthChecker cleanup still lets the thread quit.
 */
package app.security;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.norvirex.rdna.ThreatManager;
import com.norvirex.rdna.ThreatProcessor;

public final class ScannerShutdownTask implements Runnable {
   public final ThreatManager monitor;

   public ScannerShutdownTask(ThreatManager monitor) {
      this.monitor = monitor;
   }

   @Override
   public final void run() {
      LogLevel level = LogLevel.LOG_I;
      synchronized(this.monitor.stateLock) {
         if (this.monitor.stateLock.enabled) {
            try {
               // Once cleared, ThreatReportTask sees enabled as false and stops posting new
               // checks.
               this.monitor.stateLock.enabled = false;
               this.monitor.handler.removeCallbacksAndMessages(null);

               HealthChecker checker = HealthChecker.getInstance(this.monitor.context);
               checker.statusCallback = null;
               LocalBroadcastManager.getInstance(checker.context).unregisterReceiver(checker.helper);
               HealthChecker.getInstance(this.monitor.context).release();
            } catch (Exception e) {
               LogLevel errorLevel = LogLevel.LOG_I;
            }

            try {
               this.monitor.handlerThread.quit();
               this.monitor.handler = null;
               if (ThreatProcessor.getInstance().countDownLatch != null) {
                  // multiSessionActivated is set before the latch is released.
                  ThreatProcessor.getInstance().multiSessionActivated = true;
                  ThreatProcessor.getInstance().releaseLatch();
               }
            } catch (Exception e) {
               LogLevel errorLevel = LogLevel.LOG_I;
               e.getMessage();
            }
         }

      }
   }
}
