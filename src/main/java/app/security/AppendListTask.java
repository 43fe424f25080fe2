/*
 * Runnable that, when run, appends every entry returned by the owner's checkHarmfulApps call to
 * the list given at construction.
 */
package app.security;

import java.util.List;

public final class AppendListTask implements Runnable {

    public final RealmThreatScanner owner;

    public final List items;

    public AppendListTask(final RealmThreatScanner owner, List list) {
        this.owner = owner;

        this.items = list;
    }

    @Override
    public final void run() {
        items.addAll(owner.checkHarmfulApps());
    }
}
