package app.security;

import io.realm.DynamicRealm;
import io.realm.DynamicRealmObject;
import io.realm.RealmList;
import io.realm.RealmObjectSchema;

/**
 * Realm migration function that creates an AppCache object for each package name
 * in the affectedPackages string list and links it into affectedApps_tmp.
 */
public final class AffectedAppsMigration implements RealmObjectSchema.Function {

    public final DynamicRealm realm;

    public AffectedAppsMigration(DynamicRealm realm) {
        this.realm = realm;
    }

    /**
     * Called once per object during migration. Each string gets a new AppCache, so duplicate
     * package names produce duplicate entries. An empty list adds nothing.
     */
    @Override
    public final void apply(DynamicRealmObject dynamicRealmObject) {
        RealmList stringList = dynamicRealmObject.getList("affectedPackages", String.class);
        for (int i = 0; i < stringList.size(); i++) {
            DynamicRealmObject appCache = this.realm.createObject("AppCache");
            appCache.setString("mPackageName", (String) stringList.get(i));
            dynamicRealmObject.getList("affectedApps_tmp").add(appCache);
        }
    }
}
