/*
 * Holds the Realm column keys for twelve persisted fields of the AppCache object schema, so
 * columns can be addressed by key instead of by name. The schema constructor resolves each key
 * once from the object schema. The copy constructor and both copy methods then duplicate the keys
 * field by field. A column added to the schema needs a field here, a line in the schema
 * constructor and a line in copy(ColumnInfo, ColumnInfo); otherwise copies leave that field at its
 * Java default.
 */
package app.security;

import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;

public final class AppCacheColumnInfo extends ColumnInfo {

    public   long packageNameColumn;;
    public   long nameColumn;
    public    long versionNameColumn;
    public    long versionCodeColumn;
    public    long sha256Column;
    public    long onDeviceBinaryLocationColumn;
    public   long binaryUrlColumn;
    public    long certificateHashColumn;
    public   long installationSourceColumn;
    public    long isPreloadedColumn;
    public    long isSystemAppColumn;;
    public    long firstTimeInstallationColumn;

    /**
     * The superclass copies its own state from src, then copy(src, this) copies the twelve key
     * fields. src must be an AppCacheColumnInfo or the cast inside copy fails.
     */
    public AppCacheColumnInfo(ColumnInfo src, boolean mutable) {
        super(src, mutable);
        this.copy(src, (ColumnInfo)this);
    }

    @Override
    public final ColumnInfo copy(boolean mutable) {
        return new AppCacheColumnInfo(this, mutable);
    }

    /**
     * super(12) sizes the base info for twelve columns. Each addColumnDetails call passes the Java
     * name and the stored column name, identical here, and looks that column up in the AppCache
     * object schema to get its key.
     */
    public AppCacheColumnInfo(OsSchemaInfo schemaInfo) {
        super(12);
        OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("AppCache");
        this.packageNameColumn = this.addColumnDetails("mPackageName", "mPackageName", objectSchemaInfo);
        this.nameColumn = this.addColumnDetails("mName", "mName", objectSchemaInfo);
        this.versionNameColumn = this.addColumnDetails("mVersionName", "mVersionName", objectSchemaInfo);
        this.versionCodeColumn = this.addColumnDetails("mVersionCode", "mVersionCode", objectSchemaInfo);
        this.sha256Column = this.addColumnDetails("mSHA256", "mSHA256", objectSchemaInfo);
        this.onDeviceBinaryLocationColumn = this.addColumnDetails("mOnDeiceBinaryLocation", "mOnDeiceBinaryLocation", objectSchemaInfo);
        this.binaryUrlColumn = this.addColumnDetails("mBinaryURL", "mBinaryURL", objectSchemaInfo);
        this.certificateHashColumn = this.addColumnDetails("mCertificateHash", "mCertificateHash", objectSchemaInfo);
        this.installationSourceColumn = this.addColumnDetails("mInstallationSource", "mInstallationSource", objectSchemaInfo);
        this.firstTimeInstallationColumn = this.addColumnDetails("firstTimeInstallation", "firstTimeInstallation", objectSchemaInfo);
        this.isSystemAppColumn = this.addColumnDetails("isSystemApp", "isSystemApp", objectSchemaInfo);
        this.isPreloadedColumn = this.addColumnDetails("isPreloaded", "isPreloaded", objectSchemaInfo);
    }

    @Override
    public final void copy(ColumnInfo src, ColumnInfo dst) {
        AppCacheColumnInfo source = (AppCacheColumnInfo)src;
        AppCacheColumnInfo target = (AppCacheColumnInfo)dst;
        target.packageNameColumn = source.packageNameColumn;
        target.nameColumn = source.nameColumn;
        target.versionNameColumn = source.versionNameColumn;
        target.versionCodeColumn = source.versionCodeColumn;
        target.sha256Column = source.sha256Column;
        target.onDeviceBinaryLocationColumn = source.onDeviceBinaryLocationColumn;
        target.binaryUrlColumn = source.binaryUrlColumn;
        target.certificateHashColumn = source.certificateHashColumn;
        target.installationSourceColumn = source.installationSourceColumn;
        target.firstTimeInstallationColumn = source.firstTimeInstallationColumn;
        target.isSystemAppColumn = source.isSystemAppColumn;
        target.isPreloadedColumn = source.isPreloadedColumn;
    }
}
