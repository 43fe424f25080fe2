/*
 * Holds the Realm column keys for the six fields of the "BetterWiFi" object schema, one long per
 * field. The schema constructor looks up each key by name through addColumnDetails. The copy
 * constructor and both copy methods move all six keys from one instance to another, so a copy made
 * with a different mutable flag still points at the same columns.
 */
package app.security;

import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;

public final class BetterWiFiColumnInfo extends ColumnInfo {
   public long uniqueIdIndex;
   public long ssidIndex;
   public long macAddressIndex;
   public long lastModifiedTimeIndex;
   public long openIndex;
   public long connectedIndex;

   public BetterWiFiColumnInfo(ColumnInfo src, boolean mutable) {
      super(src, mutable);
      // The base constructor handles the shared column details, and this call then copies the six
      // subclass keys, which the base class does not hold.
      this.copy(src, this);
   }

   @Override
   public final ColumnInfo copy(boolean mutable) {
      return new BetterWiFiColumnInfo(this, mutable);
   }

   public BetterWiFiColumnInfo(OsSchemaInfo schemaInfo) {
      // Six matches the number of addColumnDetails calls below.
      super(6);
      OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("BetterWiFi");
      this.uniqueIdIndex = this.addColumnDetails("uniqueId", "uniqueId", objectSchemaInfo);
      this.ssidIndex = this.addColumnDetails("ssid", "ssid", objectSchemaInfo);
      this.macAddressIndex = this.addColumnDetails("macAddress", "macAddress", objectSchemaInfo);
      this.lastModifiedTimeIndex = this.addColumnDetails("lastModifiedTime", "lastModifiedTime", objectSchemaInfo);
      this.openIndex = this.addColumnDetails("open", "open", objectSchemaInfo);
      this.connectedIndex = this.addColumnDetails("connected", "connected", objectSchemaInfo);
   }

   @Override
   public final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
      BetterWiFiColumnInfo src = (BetterWiFiColumnInfo)rawSrc;
      BetterWiFiColumnInfo dst = (BetterWiFiColumnInfo)rawDst;
      dst.uniqueIdIndex = src.uniqueIdIndex;
      dst.ssidIndex = src.ssidIndex;
      dst.macAddressIndex = src.macAddressIndex;
      dst.lastModifiedTimeIndex = src.lastModifiedTimeIndex;
      dst.openIndex = src.openIndex;
      dst.connectedIndex = src.connectedIndex;
   }
}
