/*
 * Caches the native Realm column keys for the two columns of the "AppInsightResultCache" table.
 * The schema constructor looks the keys up once, and the copy paths carry them over to a new
 * instance without querying the schema again.
 */
package app.security;

import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;

public final class AppInsightResultCacheColumnInfo extends ColumnInfo {
    public long idColKey;
    public long appInsightResultJsonColKey;

    @Override // io.realm.internal.ColumnInfo
    public final ColumnInfo copy(boolean z) {
        return new AppInsightResultCacheColumnInfo(this, z);
    }

    public AppInsightResultCacheColumnInfo(ColumnInfo columnInfo, boolean z) {
        super(columnInfo, z);
        copy(columnInfo, this);
    }

    public AppInsightResultCacheColumnInfo(OsSchemaInfo osSchemaInfo) {
        // The capacity passed to the base class matches the two addColumnDetails calls below, so
        // it must change if a column is added or removed.
        super(2);
        OsObjectSchemaInfo objectSchemaInfo = osSchemaInfo.getObjectSchemaInfo("AppInsightResultCache");
        this.idColKey = addColumnDetails("id", "id", objectSchemaInfo);
        this.appInsightResultJsonColKey = addColumnDetails("appInsightResultJson", "appInsightResultJson", objectSchemaInfo);
    }

    @Override // io.realm.internal.ColumnInfo
    public final void copy(ColumnInfo columnInfo, ColumnInfo columnInfo2) {
        // Both arguments must be instances of this class, or the casts throw ClassCastException.
        // Only the two key fields are copied.
        AppInsightResultCacheColumnInfo appInsightResultCacheColumnInfo = (AppInsightResultCacheColumnInfo) columnInfo;
        AppInsightResultCacheColumnInfo appInsightResultCacheColumnInfo2 = (AppInsightResultCacheColumnInfo) columnInfo2;
        appInsightResultCacheColumnInfo2.idColKey = appInsightResultCacheColumnInfo.idColKey;
        appInsightResultCacheColumnInfo2.appInsightResultJsonColKey = appInsightResultCacheColumnInfo.appInsightResultJsonColKey;
    }
}
