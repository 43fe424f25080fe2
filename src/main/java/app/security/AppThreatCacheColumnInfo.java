/*
 * Caches the native Realm column keys for the thirteen columns of the "AppThreatCache" table, so
 * callers can read and write columns by key instead of looking names up each time. The schema
 * constructor fills every key from the table's OsObjectSchemaInfo. The copy constructor and
 * copy(boolean) create a duplicate whose keys are copied field by field in copy(ColumnInfo,
 * ColumnInfo).
 */
package app.security;

import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;

public final class AppThreatCacheColumnInfo extends ColumnInfo {
    /**
     * Each of the thirteen *ColKey fields holds the key for the column with the same name. It
     * stays 0 until the schema constructor or copy assigns it.
     */
    public long installationTimestampColKey;
    public long detectionTimestampColKey;
    public long packageNameColKey;
    public long vtPositivesColKey;
    public long vtTotalColKey;
    public long descriptionColKey;
    public long familyColKey;
    public long convictedByColKey;
    public long typeColKey;
    public long typeIdColKey;
    public long sha256ColKey;
    public long severityColKey;
    public long reasonColKey;

    @Override // io.realm.internal.ColumnInfo
    public final ColumnInfo copy(boolean z) {
        return new AppThreatCacheColumnInfo(this, z);
    }

    public AppThreatCacheColumnInfo(ColumnInfo columnInfo, boolean z) {
        // The base constructor copies the generic column map, and then copy() transfers the
        // thirteen typed keys from the source into this new object.
        super(columnInfo, z);
        copy(columnInfo, this);
    }

    public AppThreatCacheColumnInfo(OsSchemaInfo osSchemaInfo) {
        // Thirteen is the base-class capacity and matches the number of addColumnDetails calls
        // that follow. Adding a column means raising this number and adding a key field and a line
        // in copy().
        super(13);
        OsObjectSchemaInfo objectSchemaInfo = osSchemaInfo.getObjectSchemaInfo("AppThreatCache");
        // Each call passes the same text as the Java field name and as the stored column name, so
        // for this table the two namespaces match one to one.
        this.installationTimestampColKey = addColumnDetails("installationTimestamp", "installationTimestamp", objectSchemaInfo);
        this.detectionTimestampColKey = addColumnDetails("detectionTimestamp", "detectionTimestamp", objectSchemaInfo);
        this.packageNameColKey = addColumnDetails("packageName", "packageName", objectSchemaInfo);
        this.vtPositivesColKey = addColumnDetails("vtPositives", "vtPositives", objectSchemaInfo);
        this.vtTotalColKey = addColumnDetails("vtTotal", "vtTotal", objectSchemaInfo);
        this.descriptionColKey = addColumnDetails("description", "description", objectSchemaInfo);
        this.familyColKey = addColumnDetails("family", "family", objectSchemaInfo);
        this.convictedByColKey = addColumnDetails("convictedBy", "convictedBy", objectSchemaInfo);
        this.typeColKey = addColumnDetails("type", "type", objectSchemaInfo);
        this.typeIdColKey = addColumnDetails("typeId", "typeId", objectSchemaInfo);
        this.sha256ColKey = addColumnDetails("sha256", "sha256", objectSchemaInfo);
        this.severityColKey = addColumnDetails("severity", "severity", objectSchemaInfo);
        this.reasonColKey = addColumnDetails("reason", "reason", objectSchemaInfo);
    }

    /**
     * Every key field must appear here. A field left out would keep its default of 0 in the copy
     * and would point at the wrong column.
     */
    @Override // io.realm.internal.ColumnInfo
    public final void copy(ColumnInfo columnInfo, ColumnInfo columnInfo2) {
        // Both parameters are cast, so passing column info for a different table throws
        // ClassCastException before any key is copied.
        AppThreatCacheColumnInfo appThreatCacheColumnInfo = (AppThreatCacheColumnInfo) columnInfo;
        AppThreatCacheColumnInfo appThreatCacheColumnInfo2 = (AppThreatCacheColumnInfo) columnInfo2;
        appThreatCacheColumnInfo2.installationTimestampColKey = appThreatCacheColumnInfo.installationTimestampColKey;
        appThreatCacheColumnInfo2.detectionTimestampColKey = appThreatCacheColumnInfo.detectionTimestampColKey;
        appThreatCacheColumnInfo2.packageNameColKey = appThreatCacheColumnInfo.packageNameColKey;
        appThreatCacheColumnInfo2.vtPositivesColKey = appThreatCacheColumnInfo.vtPositivesColKey;
        appThreatCacheColumnInfo2.vtTotalColKey = appThreatCacheColumnInfo.vtTotalColKey;
        appThreatCacheColumnInfo2.descriptionColKey = appThreatCacheColumnInfo.descriptionColKey;
        appThreatCacheColumnInfo2.familyColKey = appThreatCacheColumnInfo.familyColKey;
        appThreatCacheColumnInfo2.convictedByColKey = appThreatCacheColumnInfo.convictedByColKey;
        appThreatCacheColumnInfo2.typeColKey = appThreatCacheColumnInfo.typeColKey;
        appThreatCacheColumnInfo2.typeIdColKey = appThreatCacheColumnInfo.typeIdColKey;
        appThreatCacheColumnInfo2.sha256ColKey = appThreatCacheColumnInfo.sha256ColKey;
        appThreatCacheColumnInfo2.severityColKey = appThreatCacheColumnInfo.severityColKey;
        appThreatCacheColumnInfo2.reasonColKey = appThreatCacheColumnInfo.reasonColKey;
    }
}
