/*
 * The runner uses its own thread. Each Runnable is wrapped in a LatchedRunnable that shares one
 * CountDownLatch sized to the list, and each wrapper's thread is started as it is polled from the
 * queue. The runner then blocks until every task has counted down or timeoutSeconds have passed,
 * and only then calls the listener.
 */
package app.security;

import com.calveria.log.KLog;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Starts every queued task, waits up to the timeout for all of them to
 * finish and then notifies the callback.
 */
public final class TimedTaskRunner extends Thread {
    public final ConcurrentLinkedQueue tasks;
    public final CompletionListener callback;
    public final CountDownLatch latch;
    public final int timeoutSeconds;

    public TimedTaskRunner(ArrayList<Runnable> runnables, CompletionListener callback, int timeoutSeconds) {
        this.callback = callback;
        this.timeoutSeconds = timeoutSeconds;

        this.tasks = new ConcurrentLinkedQueue();
        // An empty list gives a count of zero, so the await below returns at once.
        this.latch = new CountDownLatch(runnables.size());

        for (Runnable runnable: runnables) {
            this.tasks.add(new LatchedRunnable(runnable, this.latch));
        }
    }

    public void run() {
        while (true) {
            LatchedRunnable task = (LatchedRunnable) tasks.poll();

            if (task == null) {
                break;
            }

            // getAndSet ensures each task's thread is started at most once.
            if (!task.started.getAndSet(true)) {
                task.thread.start();
            }
        }

        try {
            // A false result means the timeout passed while some tasks were still running; those
            // tasks keep running on their own threads.
            if (!this.latch.await(timeoutSeconds, TimeUnit.SECONDS)) {
                KLog.e("a", "%d Elapsed before delivering the result", timeoutSeconds);
            }
        } catch (InterruptedException e) {
            KLog.e(e);
        }

        // The callback runs whether the tasks finished, the timeout passed or the wait was
        // interrupted, so it cannot tell these cases apart.
        if (callback != null) {
            callback.onComplete();
        }
    }
}
