package app.security;

import android.content.Context;

import com.norvirex.mtd.engine.EngineModule;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;

import java.util.Calendar;

/**
 * This test is used to determine if the device is connected to a cached
 * trusted network or not.
 *
 */
public final class CachedNetworkCheck extends LocationCheck {

    public CachedNetworkCheck(Context context, TrustedNetwork config) {
        super(context, config);
    }

    public boolean isCachedTrusted() {
        /*
         * Entries older than 15 days are deleted first, then the current network
         * is looked up among the remaining cached networks.
         */
        if (options.getServerName() != null && options.getRegion() != null) {
            TrustedNetwork item;

            if (options.getRegion().equalsIgnoreCase("02:00:00:00:00:00")) {
                return false;
            }

            /* Get a Calendar instance, which defaults to "now" */
            Calendar calendar = Calendar.getInstance();

            /* Subtract 15 days */
            calendar.add(Calendar.DAY_OF_MONTH, -15);

            /* Get the represented date in milliseconds */
            long startMillis = calendar.getTime().getTime();

            Realm realm = Realm.getInstance(EngineModule.getRealmConfiguration());
            RealmResults results = realm.where(TrustedNetwork.class).lessThan("lastModifiedTime", startMillis).findAll();

            if (results != null && !results.isEmpty()) {
                realm.beginTransaction();

                for (int i = results.size() - 1; i >= 0; i--) {
                    item = (TrustedNetwork) results.get(i);

                    if (item != null) {
                        item.deleteFromRealm();
                    }
                }

                realm.commitTransaction();
            }

            realm.close();

            //  option not configured, default to false
            if (!options.isVerbose()) {
                return false;
            }

            /** check if server is marked as trusted **/
            realm = Realm.getInstance(EngineModule.getRealmConfiguration());
            results = realm.where(TrustedNetwork.class)
                    .equalTo("ssid", options.getServerName())
                    .equalTo("macAddress", options.getRegion())
                    .equalTo("open", false).findAll();

            boolean trusted = false;

            for (int i = 0; i < results.size(); i++) {
                if (((TrustedNetwork)results.get(i)).isWifiOnly() &&
                        ((TrustedNetwork)results.get(i)).getServerName().equalsIgnoreCase(options.getServerName()) &&
                        ((TrustedNetwork)results.get(i)).getRegion().equalsIgnoreCase(options.getRegion())) {

                    trusted = true;
                    break;
                }
            }

            realm.close();
            return trusted;
        }

        return false;
    }
}
