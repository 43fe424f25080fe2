package app.security;

import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;

/**
 * Caches the DeviceThreatCache column indices, resolved once from the schema so reads need no
 * per-name lookup.
 */
public final class DeviceThreatCacheColumnInfo extends ColumnInfo {
    public long affectedAppsColumnIndex;
    public long descriptionColumnIndex;
    public long detectionTimestampColumnIndex;
    public long errorCodesColumnIndex;
    public long reasonColumnIndex;
    public long severityColumnIndex;
    public long typeColumnIndex;

    public DeviceThreatCacheColumnInfo(OsSchemaInfo schemaInfo) {
        // 7 is the number of columns registered below. Change it together with the field list.
        super(7);
        OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("DeviceThreatCache");
        // Each name must exist in the DeviceThreatCache schema, including the reason, errorCodes
        // and affectedApps columns added by the migration.
        this.typeColumnIndex = addColumnDetails("type", "type", objectSchemaInfo);
        this.detectionTimestampColumnIndex = addColumnDetails("detectionTimestamp", "detectionTimestamp", objectSchemaInfo);
        this.descriptionColumnIndex = addColumnDetails("description", "description", objectSchemaInfo);
        this.affectedAppsColumnIndex = addColumnDetails("affectedApps", "affectedApps", objectSchemaInfo);
        this.errorCodesColumnIndex = addColumnDetails("errorCodes", "errorCodes", objectSchemaInfo);
        this.severityColumnIndex = addColumnDetails("severity", "severity", objectSchemaInfo);
        this.reasonColumnIndex = addColumnDetails("reason", "reason", objectSchemaInfo);
    }

    /**
     * Backs copy(boolean). The mutable flag goes to the base class and the indices are copied
     * next.
     */
    public DeviceThreatCacheColumnInfo(ColumnInfo src, boolean mutable) {
        super(src, mutable);
        copy(src, this);
    }

    @Override // io.realm.internal.ColumnInfo
    public ColumnInfo copy(boolean mutable) {
        return new DeviceThreatCacheColumnInfo(this, mutable);
    }

    @Override // io.realm.internal.ColumnInfo
    public void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
        DeviceThreatCacheColumnInfo src = (DeviceThreatCacheColumnInfo) rawSrc;
        DeviceThreatCacheColumnInfo dst = (DeviceThreatCacheColumnInfo) rawDst;
        dst.typeColumnIndex = src.typeColumnIndex;
        dst.detectionTimestampColumnIndex = src.detectionTimestampColumnIndex;
        dst.descriptionColumnIndex = src.descriptionColumnIndex;
        dst.affectedAppsColumnIndex = src.affectedAppsColumnIndex;
        dst.errorCodesColumnIndex = src.errorCodesColumnIndex;
        dst.severityColumnIndex = src.severityColumnIndex;
        dst.reasonColumnIndex = src.reasonColumnIndex;
    }
}
