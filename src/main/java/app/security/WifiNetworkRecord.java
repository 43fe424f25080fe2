/*
 * A Realm-stored Wi-Fi record that answers WifiNetworkRecordAccessor through fields named
 * differently from the methods. Family is ssid, description is label, path is macAddress, severity
 * and digest both use encryption, sha256 is lastSeen, type is notes, and positives is rssi. Total
 * and count share channel, name and id share name, enabled is hidden, and items is tags. Go by
 * this mapping, not by the method names.
 */
package app.security;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

/**
 * Realm record exposed through WifiNetworkRecordAccessor.
 */
public class WifiNetworkRecord extends RealmObject implements WifiNetworkRecordAccessor {
   public String name;
   public String ssid;
   public String label;
   public String macAddress;
   public String encryption;
   public String lastSeen;
   public String notes;
   public int rssi;
   public int channel;
   public boolean hidden;
   public RealmList tags;

   public WifiNetworkRecord() {
      if (this instanceof RealmObjectProxy) {
         ((RealmObjectProxy)this).realm$injectObjectContext();
      }

      // tags starts as an empty list, so getItems on a newly built record returns a list rather
      // than null.
      setItems(new RealmList());
   }

   @Override
   public String getName() {
      return this.name;
   }

   @Override
   public String getFamily() {
      return this.ssid;
   }

   @Override
   public String getDescription() {
      return this.label;
   }

   @Override
   public String getPath() {
      return this.macAddress;
   }

   @Override
   public String getSeverity() {
      return this.encryption;
   }

   @Override
   public String getSha256() {
      return this.lastSeen;
   }

   @Override
   public String getType() {
      return this.notes;
   }

   @Override
   public int getPositives() {
      return this.rssi;
   }

   @Override
   public int getTotal() {
      return this.channel;
   }

   @Override
   public boolean isEnabled() {
      return this.hidden;
   }

   @Override
   public void setEnabled(boolean enabled) {
      this.hidden = enabled;
   }

   @Override
   public RealmList getItems() {
      return this.tags;
   }

   @Override
   public void setItems(RealmList items) {
      this.tags = items;
   }

   @Override
   public void setFamily(String family) {
      this.ssid = family;
   }

   @Override
   public void setDescription(String description) {
      this.label = description;
   }

   @Override
   public void setPath(String path) {
      this.macAddress = path;
   }

   /**
    * Writes the field that getSeverity reads.
    */
   @Override
   public void setDigest(String digest) {
      this.encryption = digest;
   }

   @Override
   public void setSha256(String sha256) {
      this.lastSeen = sha256;
   }

   @Override
   public void setType(String type) {
      this.notes = type;
   }

   @Override
   public void setPositives(int positives) {
      this.rssi = positives;
   }

   @Override
   public void setId(String id) {
      this.name = id;
   }

   /**
    * Writes the field that getTotal reads.
    */
   @Override
   public void setCount(int count) {
      this.channel = count;
   }
}
