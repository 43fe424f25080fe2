/*
 * Runnable that asks for an app scan when run, reaching the AppScanHandler through the lifecycle
 * observer's timer handler. It does nothing if that timer handler or its scan handler is null, or
 * if its installTime is -1.
 */
package app.security;

import com.bridge.SDKLifecycleObserver;
import com.calveria.log.KLog;

/**
 * Triggers a scan of installed applications
 * when the app gets focus
 */
public final class FocusScanTask implements Runnable {

    /**
     * Observer holding the timer handler
     */
    public final SDKLifecycleObserver observer;

    public FocusScanTask(SDKLifecycleObserver observer) {
        this.observer = observer;
    }

    @Override
    public final void run() {
        if (this.observer.timerHandler != null) {
            KLog.d("App got focus. Scan apps");
            TimerHandler timerHandler = this.observer.timerHandler;
            // -1 is the installTime value that ThreatMonitor.applyConfig treats as app-change
            // monitoring switched off.
            if (timerHandler.installTime != -1L) {
                AppScanHandler appScanHandler = timerHandler.appScanHandler;
                if (appScanHandler != null) {
                    appScanHandler.requestScan();
                }
            }
        }
    }
}
