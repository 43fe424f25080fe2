package app.security;

import java.util.ArrayList;
import java.util.List;

/**
 * The list is kept by reference, so run changes the caller's list.
 */
public final class AppendListTask implements Runnable {

    public final ThreatEvaluator owner;

    public final List items;

    public AppendListTask(final RealmThreatScanner owner, ArrayList list) {
        this.owner = owner;

        this.items = list;
    }

    @Override
    public final void run() {
        // append list
        items.addAll(new ArrayList());
    }
}
