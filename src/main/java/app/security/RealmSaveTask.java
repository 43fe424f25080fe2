/*
 * Runnable that, while the owner's realm is open, replaces every cached NetworkThreatCache object
 * with toSave in one transaction, then reports threats to the owner under the NETWORK category.
 */
package app.security;

import java.util.ArrayList;
import java.util.List;

public final class RealmSaveTask implements Runnable {
    public final ArrayList toSave;
    public final List threats;
    public final ThreatMonitor owner;

    @Override
    public final void run() {
        if (!owner.realm.isClosed()) {
            owner.realm.beginTransaction();
            owner.realm.delete(NetworkThreatCache.class);
            // An empty list still commits the delete, so the cache ends up empty.
            if (!toSave.isEmpty()) owner.realm.copyToRealm(toSave);
            owner.realm.commitTransaction();
            owner.postUpdate(0L, threats, ThreatCategory.NETWORK);
        }
    }

    public RealmSaveTask(ThreatMonitor owner, ArrayList toSave, ArrayList threats) {
        this.owner = owner;
        this.toSave = toSave;
        this.threats = threats;
    }
}
