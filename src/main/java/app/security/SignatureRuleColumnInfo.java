/*
 * Holds the Realm column keys for the name and path fields of the SignatureRule schema. The schema
 * constructor looks the keys up; the copy constructor and both copy methods carry the two keys
 * from one instance to another.
 */
package app.security;

import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;

public final class SignatureRuleColumnInfo extends ColumnInfo {
    public long nameColumn;
    public long pathColumn;

    public SignatureRuleColumnInfo(ColumnInfo src, boolean mutable) {
        super(src, mutable);
        copy(src, this);
    }

    @Override
    public final ColumnInfo copy(boolean mutable) {
        return new SignatureRuleColumnInfo(this, mutable);
    }

    public SignatureRuleColumnInfo(OsSchemaInfo schemaInfo) {
        // Capacity 2 matches the two columns added below.
        super(2);
        OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("SignatureRule");
        this.nameColumn = this.addColumnDetails("name", "name", objectSchemaInfo);
        this.pathColumn = this.addColumnDetails("path", "path", objectSchemaInfo);
    }

    @Override
    public final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
        // Both arguments must be SignatureRuleColumnInfo, or the casts throw ClassCastException.
        SignatureRuleColumnInfo src = (SignatureRuleColumnInfo) rawSrc;
        SignatureRuleColumnInfo dst = (SignatureRuleColumnInfo) rawDst;
        dst.nameColumn = src.nameColumn;
        dst.pathColumn = src.pathColumn;
    }
}
