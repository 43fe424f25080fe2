/*
 * Runnable that runs one network scan on whichever thread executes it and appends all results to
 * the caller's list in place.
 */
package app.security;

import java.util.ArrayList;

public final class AppListTask implements Runnable {
    public final ArrayList results;
    public final NetworkThreatChecker scanner;

    public AppListTask(NetworkThreatChecker checker, ArrayList list) {
        this.scanner = checker;
        this.results = list;
    }

    @Override
    public final void run() {
        this.results.addAll(scanner.scanNetwork(this.scanner.running));
    }

}
