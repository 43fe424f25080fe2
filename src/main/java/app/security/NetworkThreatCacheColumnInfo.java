/*
 * Holds Realm column keys for the NetworkThreatCache object schema. The schema constructor looks
 * up each of the 18 fields by its stored name and keeps the key in a public long. The copy
 * constructor and both copy methods clone those keys into another instance, so every field has to
 * be handled in all three places.
 */
package app.security;

import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;

public final class NetworkThreatCacheColumnInfo extends ColumnInfo {
    public long ssidIndex;
    public long bssidIndex;
    public long openNetworkIndex;
    public long typeIndex;
    public long detectionTimestampIndex;
    public long descriptionIndex;
    public long httpsCertIssuerIndex;
    public long httpsCertSubjectIndex;
    public long httpsCertSha1Index;
    public long missingPermissionsIndex;
    public long httpsDomainIndex;
    public long attackerAddressIndex;
    public long attackerMacAddressIndex;
    public long attackerPortIndex;
    public long arpEntriesIndex;
    public long severityIndex;
    public long reasonIndex;
    public long rawResponseIndex;

    public NetworkThreatCacheColumnInfo(OsSchemaInfo schemaInfo) {
        // The capacity 18 equals the number of addColumnDetails calls below; adding or removing a
        // column means changing both.
        super(18);
        // Every lookup below reads from this one object schema, so each string must match the
        // stored field name exactly.
        final OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("NetworkThreatCache");
        this.ssidIndex = this.addColumnDetails("ssid", "ssid", objectSchemaInfo);
        this.bssidIndex = this.addColumnDetails("bssid", "bssid", objectSchemaInfo);
        this.openNetworkIndex = this.addColumnDetails("openNetwork", "openNetwork", objectSchemaInfo);
        this.typeIndex = this.addColumnDetails("type", "type", objectSchemaInfo);
        this.detectionTimestampIndex = this.addColumnDetails("detectionTimestamp", "detectionTimestamp", objectSchemaInfo);
        this.descriptionIndex = this.addColumnDetails("description", "description", objectSchemaInfo);
        this.httpsCertIssuerIndex = this.addColumnDetails("httpsCertIssuer", "httpsCertIssuer", objectSchemaInfo);
        this.httpsCertSubjectIndex = this.addColumnDetails("httpsCertSubject", "httpsCertSubject", objectSchemaInfo);
        // The schema name httpsCertSHA1 differs in case from the Java field; the string decides
        // which column is found. The same holds for attackerMACAddress below.
        this.httpsCertSha1Index = this.addColumnDetails("httpsCertSHA1", "httpsCertSHA1", objectSchemaInfo);
        this.missingPermissionsIndex = this.addColumnDetails("missingPermissions", "missingPermissions", objectSchemaInfo);
        this.httpsDomainIndex = this.addColumnDetails("httpsDomain", "httpsDomain", objectSchemaInfo);
        this.attackerAddressIndex = this.addColumnDetails("attackerAddress", "attackerAddress", objectSchemaInfo);
        this.attackerMacAddressIndex = this.addColumnDetails("attackerMACAddress", "attackerMACAddress", objectSchemaInfo);
        this.attackerPortIndex = this.addColumnDetails("attackerPort", "attackerPort", objectSchemaInfo);
        this.arpEntriesIndex = this.addColumnDetails("arpEntries", "arpEntries", objectSchemaInfo);
        this.severityIndex = this.addColumnDetails("severity", "severity", objectSchemaInfo);
        this.reasonIndex = this.addColumnDetails("reason", "reason", objectSchemaInfo);
        this.rawResponseIndex = this.addColumnDetails("rawResponse", "rawResponse", objectSchemaInfo);
    }

    /**
     * Passes info and b through to the superclass unchanged, then fills this instance's 18 index
     * fields from info.
     */
    public NetworkThreatCacheColumnInfo(ColumnInfo info, boolean b) {
        super(info, b);
        this.copy(info, this);
    }

    @Override
    public final void copy(ColumnInfo src, ColumnInfo dst) {
        final NetworkThreatCacheColumnInfo srcCasted = (NetworkThreatCacheColumnInfo) src;
        final NetworkThreatCacheColumnInfo dstCasted = (NetworkThreatCacheColumnInfo) dst;
        dstCasted.ssidIndex = srcCasted.ssidIndex;
        dstCasted.bssidIndex = srcCasted.bssidIndex;
        dstCasted.openNetworkIndex = srcCasted.openNetworkIndex;
        dstCasted.typeIndex = srcCasted.typeIndex;
        dstCasted.detectionTimestampIndex = srcCasted.detectionTimestampIndex;
        dstCasted.descriptionIndex = srcCasted.descriptionIndex;
        dstCasted.httpsCertIssuerIndex = srcCasted.httpsCertIssuerIndex;
        dstCasted.httpsCertSubjectIndex = srcCasted.httpsCertSubjectIndex;
        dstCasted.httpsCertSha1Index = srcCasted.httpsCertSha1Index;
        dstCasted.missingPermissionsIndex = srcCasted.missingPermissionsIndex;
        dstCasted.httpsDomainIndex = srcCasted.httpsDomainIndex;
        dstCasted.attackerAddressIndex = srcCasted.attackerAddressIndex;
        dstCasted.attackerMacAddressIndex = srcCasted.attackerMacAddressIndex;
        dstCasted.attackerPortIndex = srcCasted.attackerPortIndex;
        dstCasted.arpEntriesIndex = srcCasted.arpEntriesIndex;
        dstCasted.severityIndex = srcCasted.severityIndex;
        dstCasted.reasonIndex = srcCasted.reasonIndex;
        dstCasted.rawResponseIndex = srcCasted.rawResponseIndex;
    }

    @Override
    public final ColumnInfo copy(boolean b) {
        return new NetworkThreatCacheColumnInfo(this, b);
    }
}
