/*
 * Hands one batch of threats to the ThreatManager behind the reporter's callback. run branches on
 * category and copies the list, casting each element to that category's result type. It posts a
 * ThreatCheckTask only when a callback exists, the copy is non-empty and the manager's stateLock
 * is enabled; otherwise the batch is dropped without a log.
 */
package app.security;

import com.norvirex.rdna.InitCompletionListener;
import com.norvirex.rdna.ThreatCheckTask;
import com.norvirex.rdna.ThreatManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ThreatReportTask implements Runnable {
   public final ThreatMonitor reporter;
   public final long timestamp;
   public final List threats;
   public final ThreatCategory category;

   public ThreatReportTask(ThreatMonitor reporter, long timestamp, List threats, ThreatCategory category) {
      this.reporter = reporter;
      this.timestamp = timestamp;
      this.threats = threats;
      this.category = category;
   }

   @Override
   public final void run() {
      if (this.category.equals(ThreatCategory.APPLICATION)) {
         ArrayList array = new ArrayList(this.threats.size());
         Iterator iterator = this.threats.iterator();

         Object threat;
         while(iterator.hasNext()) {
            threat = iterator.next();
            // An element of the wrong type for the category throws ClassCastException here.
            array.add((AppThreatResult)threat);
         }

         Reportable callback = this.reporter.callback;
         if (callback != null) {
            // The callback must be an InitCompletionListener, or this cast throws.
            InitCompletionListener r = (InitCompletionListener)callback;
            if (array.size() > 0) {
               ThreatManager manager = r.threatManager;
               // Only application batches carry a scan id: the timestamp as a decimal string, for
               // example 42 becomes "42".
               String scanId = Long.toString(this.timestamp);
               ThreatManager current = ThreatManager.INSTANCE;
               LogLevel level = LogLevel.LOG_I;
               // Reads false after ScannerShutdownTask has run, so later batches are discarded.
               if (manager.stateLock.enabled) {
                  // Application results go in the first constructor slot, device results in the
                  // second and network results in the third.
                  manager.post(new ThreatCheckTask(manager, array, null, null, scanId));
                  return;
               }
            }
         }
      } else if (this.category.equals(ThreatCategory.NETWORK)) {
         ArrayList array = new ArrayList(this.threats.size());
         Iterator iterator = this.threats.iterator();

         Object threat;
         while(iterator.hasNext()) {
            threat = iterator.next();
            array.add((NetworkResult)threat);
         }

         Reportable callback = this.reporter.callback;
         if (callback != null) {
            InitCompletionListener r = (InitCompletionListener)callback;
            if (array.size() > 0) {
               ThreatManager manager = r.threatManager;
               ThreatManager current = ThreatManager.INSTANCE;
               LogLevel level = LogLevel.LOG_I;
               if (manager.stateLock.enabled) {
                  manager.post(new ThreatCheckTask(manager, null, null, array, null));
                  return;
               }
            }
         }
      } else if (this.category.equals(ThreatCategory.DEVICE)) {
         ArrayList array = new ArrayList(this.threats.size());
         Iterator iterator = this.threats.iterator();

         Object threat;
         while(iterator.hasNext()) {
            threat = iterator.next();
            array.add((ThreatReport)threat);
         }

         Reportable callback = this.reporter.callback;
         if (callback != null) {
            InitCompletionListener r = (InitCompletionListener)callback;
            if (array.size() > 0) {
               ThreatManager manager = r.threatManager;
               ThreatManager current = ThreatManager.INSTANCE;
               LogLevel level = LogLevel.LOG_I;
               if (manager.stateLock.enabled) {
                  manager.post(new ThreatCheckTask(manager, null, array, null, null));
               }
            }
         }
      }

   }
}
