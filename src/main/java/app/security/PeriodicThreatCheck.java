package app.security;

import android.os.Message;

import com.calveria.log.KLog;

/**
 * Task executed for every timeout interval. While the monitor is not stopped it
 * posts an empty message and a threat check message (what = 1001) to the
 * monitor's handler and schedules itself again.
 */
public final class PeriodicThreatCheck implements Runnable {

    public final TimerHandler monitor;

    public PeriodicThreatCheck(TimerHandler monitor) {
        this.monitor = monitor;
    }

    /**
     * Task executed for every timeout interval. This task posts the threat check message.
     */
    public void run() {
        if (!monitor.destroyed) {
            Message message;

            KLog.d("Executing device threat check ...");

            message = this.monitor.callback.obtainMessage();
            this.monitor.callback.sendMessage(message);

            message = this.monitor.callback.obtainMessage();
            message.what = 1001;
            this.monitor.callback.sendMessage(message);

            this.monitor.postDelayed(this, this.monitor.lastSeen);
        }
    }
}
