/*
 * Holds the native Realm column keys for the five columns of the "AppStatus" table. One
 * constructor resolves the keys from the live schema. The other constructor and copy(boolean)
 * duplicate an existing instance, and both routes finish in copy(ColumnInfo, ColumnInfo).
 */
package app.security;

import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;

public final class AppStatusColumnInfo extends ColumnInfo {
    public long fileSha256ColKey;
    public long appIdColKey;
    public long packageNameColKey;
    public long remoteUrlColKey;
    public long transferIdColKey;

    @Override // io.realm.internal.ColumnInfo
    public final ColumnInfo copy(boolean z) {
        return new AppStatusColumnInfo(this, z);
    }

    public AppStatusColumnInfo(ColumnInfo columnInfo, boolean z) {
        super(columnInfo, z);
        // The base constructor copies the shared column details first, and this call then fills in
        // the five typed key fields that the base class does not know about.
        copy(columnInfo, this);
    }

    public AppStatusColumnInfo(OsSchemaInfo osSchemaInfo) {
        // The base-class capacity is five, one for each addColumnDetails call below, and it has to
        // stay in step with them.
        super(5);
        OsObjectSchemaInfo objectSchemaInfo = osSchemaInfo.getObjectSchemaInfo("AppStatus");
        this.fileSha256ColKey = addColumnDetails("fileSha256", "fileSha256", objectSchemaInfo);
        this.appIdColKey = addColumnDetails("appId", "appId", objectSchemaInfo);
        this.packageNameColKey = addColumnDetails("packageName", "packageName", objectSchemaInfo);
        this.remoteUrlColKey = addColumnDetails("remoteUrl", "remoteUrl", objectSchemaInfo);
        this.transferIdColKey = addColumnDetails("transferId", "transferId", objectSchemaInfo);
    }

    @Override // io.realm.internal.ColumnInfo
    public final void copy(ColumnInfo columnInfo, ColumnInfo columnInfo2) {
        // Casts the source and the target to this type, so a ColumnInfo for any other table fails
        // here with ClassCastException.
        AppStatusColumnInfo appStatusColumnInfo = (AppStatusColumnInfo) columnInfo;
        AppStatusColumnInfo appStatusColumnInfo2 = (AppStatusColumnInfo) columnInfo2;
        appStatusColumnInfo2.fileSha256ColKey = appStatusColumnInfo.fileSha256ColKey;
        appStatusColumnInfo2.appIdColKey = appStatusColumnInfo.appIdColKey;
        appStatusColumnInfo2.packageNameColKey = appStatusColumnInfo.packageNameColKey;
        appStatusColumnInfo2.remoteUrlColKey = appStatusColumnInfo.remoteUrlColKey;
        appStatusColumnInfo2.transferIdColKey = appStatusColumnInfo.transferIdColKey;
    }
}
