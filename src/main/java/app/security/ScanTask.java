/*
 * Runnable that, when run, asks the source task's location tracker to request updates.
 */
package app.security;

public final class ScanTask implements Runnable {
    public final LocationPollTask source;


    public ScanTask(LocationPollTask source) {
        this.source = source;
    }

    @Override
    public final void run() {
        source.locationTracker.requestUpdates();
    }
}
