/*
 * Runs threat scans on one background HandlerThread through the shared INSTANCE, and tears that
 * thread down again. runThreatCheck posts a ThreatScanTask through post, blocks on a latch until
 * the task counts it down, and then returns the code the task wrote. The task and shutdown both
 * lock stateLock, so a shutdown called from elsewhere waits while a scan holds the lock.
 */
package com.norvirex.rdna;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Objects;
import java.util.concurrent.CountDownLatch;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

import app.security.FlagHolder;
import app.security.HealthChecker;
import app.security.ScannerShutdownTask;
import app.security.ThreatType;

public final class ThreatManager {
    public Handler handler;
    public Context context;
    public boolean libraryLoaded;
    public SdkInitState session;
    public HandlerThread handlerThread;
    public static final ThreatManager INSTANCE = new ThreatManager();
    public final String tag = "RDNA m";
    public final FlagHolder stateLock = new FlagHolder();
    public final InitCompletionListener callbacks;

    public ThreatManager() {
        this.handlerThread = new HandlerThread("MTDThread");
        this.libraryLoaded = false;
        this.callbacks = new InitCompletionListener(this);
    }

    /**
     * A null session keeps the previous one. The context is taken only from the first session seen
     * and is not replaced afterwards. Returns INSTANCE either way.
     */
    public static ThreatManager init(SdkInitState session) {
        if (session != null) {
            INSTANCE.session = session;
            if (INSTANCE.context == null) {
                INSTANCE.context = session.context;
            }
        }
        return INSTANCE;
    }

    /**
     * Needs a session set by init, because it clears that session's listeners and pending events
     * first. The handler thread is torn down only while stateLock.enabled is set.
     */
    public final void shutdown() {
        session.listeners.clear();
        session.pendingEvents.clear();
        try {
            if (libraryLoaded) {
                SQLiteDatabase.releaseMemory();
                libraryLoaded = false;
            }
        } catch (Exception e) {
            e.getMessage();
        }
        // Check if we're already on the handler's thread
        boolean onHandlerThread = (handler != null && Looper.myLooper() == handler.getLooper());

        synchronized (stateLock) {
            if (stateLock.enabled) {
                if (onHandlerThread) {
                    // Already on the handler thread, proceed with cleanup
                    try {
                        stateLock.enabled = false;
                        handler.removeCallbacksAndMessages(null);
                        HealthChecker healthChecker = HealthChecker.getInstance(context);
                        healthChecker.statusCallback = null;
                        LocalBroadcastManager.getInstance(healthChecker.context).unregisterReceiver(healthChecker.helper);
                        HealthChecker.getInstance(context).release();
                    } catch (Exception e) {
                        // cleanup errors are ignored
                    }

                    try {
                        handlerThread.quit();
                        handler = null;
                        // multiSessionActivated is set before the latch is released, so a thread
                        // that wakes from the latch can read the flag.
                        if (ThreatProcessor.getInstance().countDownLatch != null) {
                            ThreatProcessor.getInstance().multiSessionActivated = true;
                            ThreatProcessor.getInstance().releaseLatch();
                        }
                    } catch (Exception e) {
                        e.getMessage();
                    }
                } else {
                    // From any other thread the teardown is not done here; a ScannerShutdownTask
                    // is posted to the handler thread instead.
                    post(new ScannerShutdownTask(this));
                }
            }
        }
    }


    public final void post(Runnable task) {
        if (handler == null) {
            // A HandlerThread cannot be restarted, so one that shutdown has quit, whether or not
            // it has terminated yet, is replaced with a new thread before a handler is built.
            if (handlerThread.getState() != Thread.State.NEW) {
                handlerThread = new HandlerThread("MTDThread");
            }
            handlerThread.start();
            // HandlerThread.getLooper blocks until the newly started thread has prepared its
            // looper, so the Handler is not built on a null looper.
            handler = new Handler(handlerThread.getLooper());
        }
        handler.post(task);
    }

    /**
     * Returns 2 without scanning when app threats are included, appInsightAPIKey is null or blank,
     * and at least one of the APP_REPACKAGED and MALWARE actions is not "SUPPRESSED". For example,
     * a blank key with MALWARE "SUPPRESSED" and APP_REPACKAGED mapped to anything else gives 2.
     * Otherwise it returns the code the task stored, or 0 if the task never writes one.
     */
    public final int runThreatCheck() {
        CountDownLatch latch = new CountDownLatch(1);
        int[] results = new int[]{0};
        ThreatConfig config = this.session.threatConfig;
        if (config.includeAppThreats && ((config.appInsightAPIKey == null || config.appInsightAPIKey.trim().length() == 0) && (!Objects.equals(config.threatActions.get(ThreatType.APP_REPACKAGED), "SUPPRESSED") || !Objects.equals(config.threatActions.get(ThreatType.MALWARE), "SUPPRESSED") ))) {
            return 2;
        }  else {
            if (!config.downloadOnly) {
                System.loadLibrary("sqlcipher");
                this.libraryLoaded = true;
            }

            this.post(new ThreatScanTask(this, config, results, latch));

            try {
                // On an interrupt the interrupt flag is restored and results[0] is returned as it
                // stands, without waiting for the task.
                latch.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return results[0];
        }
    }


}
