package app.security;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs a task and then counts down the latch
 */
public final class LatchedRunnable implements Runnable {
    /**
     * Only after task.run() returns or throws is the latch counted down, so waiters are released only once
     * the task has finished.
     */
    public final CountDownLatch latch;
    public final Runnable task;
    public final Thread thread;
    public final AtomicBoolean started;

    public LatchedRunnable(Runnable task, CountDownLatch latch) {
        this.latch = latch;
        this.task = task;
        this.started = new AtomicBoolean(false);
        // The thread is created for this runnable but not started here, and started stays false
        // until set elsewhere.
        this.thread = new Thread(this);
    }

    @Override
    public final void run() {
        try {
            task.run();
        } finally {
            this.latch.countDown();
        }
    }
}
