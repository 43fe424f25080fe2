/*
 * Inside one Realm transaction, replaces every stored threat record with the given records, then
 * posts the device list to the monitor as a DEVICE update; a closed Realm skips everything.
 */
package app.security;

import java.util.ArrayList;
import java.util.List;

public final class DeviceSyncTask implements Runnable {

    public final ThreatMonitor repository;

    public final ArrayList records;

    public final List devices;

    public DeviceSyncTask(final ThreatMonitor repository, final ArrayList records,
                          final ArrayList devices) {
        this.repository = repository;
        this.records = records;
        this.devices = devices;
    }

    @Override
    public final void run() {
        if (!repository.realm.isClosed()) {
            repository.realm.beginTransaction();
            // Deleting first makes the table match records exactly; with empty records it ends
            // empty.
            repository.realm.delete(RealmThreatRecord.class);
            if (!records.isEmpty()) {
                repository.realm.copyToRealmOrUpdate(records);
            }
            repository.realm.commitTransaction();

            repository.postUpdate(0L, devices, ThreatCategory.DEVICE);
        }
    }
}
