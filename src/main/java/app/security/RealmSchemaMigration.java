package app.security;

import io.realm.DynamicRealm;
import io.realm.FieldAttribute;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

/**
 * Moves the schema from any older version to the newest in one pass. Each block handles one
 * version and increments oldVersion, so the next block runs straight after it.
 */
public final class RealmSchemaMigration implements RealmMigration {
    /**
     * All instances compare equal and share one hash code because the class holds no state.
     */
    public boolean equals(Object object) {
        return object instanceof RealmSchemaMigration;
    }

    public int hashCode() {
        return 37;
    }

    @Override // io.realm.RealmMigration
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        RealmSchema schema = realm.getSchema();
        // Blocks must stay in ascending order, and each one except the last must increment
        // oldVersion. A version-0 database then runs through every block in turn.
        if (oldVersion == 0) {
            RealmObjectSchema deviceThreatCache = schema.get("DeviceThreatCache");
            deviceThreatCache.addField("reason", String.class, new FieldAttribute[0]);
            oldVersion++;
        }
        if (oldVersion == 1) {
            RealmObjectSchema networkThreatCache = schema.get("NetworkThreatCache");
            networkThreatCache.addRealmListField("httpsCertSHA1", String.class);
            oldVersion++;
        }
        // The two old conviction fields are dropped and replaced by one string. Their stored
        // values are not carried over to convictedBy.
        if (oldVersion == 2) {
            schema.get("AppThreatCache").addField("convictedBy", String.class, new FieldAttribute[0]);
            RealmObjectSchema malwareCache = schema.get("MalwareCache");
            malwareCache.removeField("convictedByML");
            malwareCache.removeField("convictedByAnalyst");
            malwareCache.addField("convictedBy", String.class, new FieldAttribute[0]);
            oldVersion++;
        }
        if (oldVersion == 3) {
            RealmObjectSchema appStatusSchema = schema.create("AppStatus");
            appStatusSchema.addField("fileSha256", String.class, FieldAttribute.PRIMARY_KEY);
            appStatusSchema.addField("appId", String.class, new FieldAttribute[0]);
            appStatusSchema.addField("packageName", String.class, new FieldAttribute[0]);
            appStatusSchema.addField("remoteUrl", String.class, new FieldAttribute[0]);
            appStatusSchema.addField("transferId", Integer.TYPE, new FieldAttribute[0]);
            oldVersion++;
        }
        if (oldVersion == 4) {
            schema.get("NetworkThreatCache").addField("rawResponse", String.class, new FieldAttribute[0]);
            oldVersion++;
        }
        if (oldVersion == 5) {
            RealmObjectSchema appInsightResultCache = schema.create("AppInsightResultCache");
            appInsightResultCache.addField("id", Integer.TYPE, FieldAttribute.PRIMARY_KEY);
            appInsightResultCache.addField("appInsightResultJson", String.class, new FieldAttribute[0]);
            oldVersion++;
        }
        if (oldVersion == 6) {
            RealmObjectSchema signatureRule = schema.create("SignatureRule");
            signatureRule.addField("name", String.class, new FieldAttribute[0]);
            signatureRule.addField("path", String.class, new FieldAttribute[0]);
            RealmObjectSchema signatureResult = schema.create("SignatureResult");
            signatureResult.addField("apkSHA256", String.class, FieldAttribute.PRIMARY_KEY);
            signatureResult.addField("pkgName", String.class, new FieldAttribute[0]);
            signatureResult.addField("fileHash", String.class, new FieldAttribute[0]);
            signatureResult.addField("versionCode", String.class, new FieldAttribute[0]);
            signatureResult.addRealmListField("matchedRules", signatureRule);
            oldVersion++;
        }
        if (oldVersion == 7) {
            schema.get("AppThreatCache").addField("typeId", Integer.TYPE, new FieldAttribute[0]);
            oldVersion++;
        }
        if (oldVersion == 8) {
            // Realm rejects adding a primary key while existing rows share a type value.
            schema.get("DeviceThreatCache").addPrimaryKey("type");
            oldVersion++;
        }
        if (oldVersion == 9) {
            schema.get("DeviceThreatCache").addRealmListField("errorCodes", Integer.class);
            oldVersion++;
        }
        if (oldVersion == 10) {
            schema.get("AppThreatCache").addField("reason", String.class, new FieldAttribute[0]);
            schema.get("NetworkThreatCache").addField("reason", String.class, new FieldAttribute[0]);
            oldVersion++;
        }
        if (oldVersion == 11) {
            RealmObjectSchema appCacheRealmObj = schema.create("AppCache");
            appCacheRealmObj.addField("mPackageName", String.class, new FieldAttribute[0]);
            appCacheRealmObj.addField("mName", String.class, new FieldAttribute[0]);
            appCacheRealmObj.addField("mVersionName", String.class, new FieldAttribute[0]);
            appCacheRealmObj.addField("mVersionCode", String.class, new FieldAttribute[0]);
            appCacheRealmObj.addField("mSHA256", String.class, new FieldAttribute[0]);
            appCacheRealmObj.addField("mBinaryURL", String.class, new FieldAttribute[0]);
            appCacheRealmObj.addField("mOnDeiceBinaryLocation", String.class, new FieldAttribute[0]);
            appCacheRealmObj.addField("mInstallationSource", String.class, new FieldAttribute[0]);
            appCacheRealmObj.addField("firstTimeInstallation", Long.TYPE, new FieldAttribute[0]);
            appCacheRealmObj.addField("isSystemApp", Boolean.TYPE, new FieldAttribute[0]);
            appCacheRealmObj.addField("isPreloaded", Boolean.TYPE, new FieldAttribute[0]);
            appCacheRealmObj.addRealmListField("mCertificateHash", String.class);
            // The temporary field lets transform fill the AppCache links while affectedPackages
            // still exists. Only then is the old field removed and the new one renamed to
            // affectedApps, so this order has to stay.
            schema.get("DeviceThreatCache").addRealmListField("affectedApps_tmp", appCacheRealmObj).transform(new AffectedAppsMigration(realm)).removeField("affectedPackages").renameField("affectedApps_tmp", "affectedApps");
            oldVersion++;
        }
        if (oldVersion == 12) {
            RealmObjectSchema networkThreatCacheObj = schema.get("NetworkThreatCache");
            networkThreatCacheObj.addRealmListField("missingPermissions", String.class);
            oldVersion++;
        }
        if (oldVersion == 13) {
            // Existing rows need distinct uniqueId values for the primary key to apply.
            schema.get("BetterWiFi").addField("uniqueId", String.class, FieldAttribute.PRIMARY_KEY);
        }
    }
}
