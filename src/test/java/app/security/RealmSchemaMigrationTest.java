package app.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.norvirex.mtd.engine.EngineModule;

import io.realm.DynamicRealm;
import io.realm.DynamicRealmObject;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** An engine file of schema version 0, opened by EngineModule as HealthChecker opens it. */
@RunWith(RobolectricTestRunner.class)
public class RealmSchemaMigrationTest {
    @Test
    public void aVersionZeroFileIsMigratedToVersionFourteen() {
        // A file an early engine version wrote.
        Context context = RuntimeEnvironment.getApplication();
        Realm.init(context);
        DynamicRealm old = DynamicRealm.getInstance(new RealmConfiguration.Builder()
                .name(EngineModule.REALM_NAME).schemaVersion(0).build());
        RealmSchema schema = old.getSchema();
        schema.create("DeviceThreatCache").addField("type", String.class)
                .addField("description", String.class).addRealmListField("affectedPackages", String.class);
        schema.create("NetworkThreatCache").addField("ssid", String.class);
        schema.create("AppThreatCache").addField("packageName", String.class);
        schema.create("MalwareCache").addField("sha256", String.class)
                .addField("convictedByML", boolean.class).addField("convictedByAnalyst", boolean.class);
        schema.create("BetterWiFi").addField("ssid", String.class).addField("macAddress", String.class)
                .addField("lastModifiedTime", long.class).addField("open", boolean.class)
                .addField("connected", boolean.class);
        DynamicRealmObject threat = old.createObject("DeviceThreatCache");
        threat.setString("type", "ROOT");
        threat.getList("affectedPackages", String.class).add("com.example.a");
        threat.getList("affectedPackages", String.class).add("com.example.b");
        old.createObject("BetterWiFi").setString("ssid", "Office");
        old.createObject("NetworkThreatCache").setString("ssid", "Cafe");
        old.close();

        Realm realm = EngineModule.openRealm(context, true);
        assertEquals("Office", realm.where(TrustedNetwork.class).equalTo("ssid", "Office").findFirst().getServerName());
        assertEquals("Cafe", realm.where(NetworkThreatCache.class).findFirst().getLabel());
        realm.close();

        schema = DynamicRealm.getInstance(EngineModule.getRealmConfiguration()).getSchema();
        assertEquals("fileSha256", schema.get("AppStatus").getPrimaryKey());
        assertEquals("apkSHA256", schema.get("SignatureResult").getPrimaryKey());
        assertEquals("id", schema.get("AppInsightResultCache").getPrimaryKey());
        assertEquals("type", schema.get("DeviceThreatCache").getPrimaryKey());
        assertEquals("uniqueId", schema.get("BetterWiFi").getPrimaryKey());
        RealmObjectSchema malware = schema.get("MalwareCache");
        assertTrue(malware.hasField("convictedBy"));
        assertFalse(malware.hasField("convictedByML"));
        assertTrue(schema.get("NetworkThreatCache").hasField("missingPermissions"));
        assertFalse(schema.get("DeviceThreatCache").hasField("affectedPackages"));
        List<DynamicRealmObject> apps = threat.getList("affectedApps");
        assertEquals(2, apps.size());
        assertEquals("com.example.b", apps.get(1).getString("mPackageName"));
    }
}
