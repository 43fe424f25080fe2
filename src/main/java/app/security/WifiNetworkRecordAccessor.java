/*
 * Accessor contract for a Realm-backed record, with getter and setter methods for its string,
 * number, flag and list values. Some getters and setters have different names, for example
 * getTotal and setCount.
 */
package app.security;

import io.realm.RealmList;

public interface WifiNetworkRecordAccessor {
    String getDescription();

    String getFamily();

    /**
     * Returns a raw RealmList, so callers have to cast the elements themselves.
     */
    RealmList getItems();

    String getName();

    String getPath();

    int getPositives();

    String getSeverity();

    String getSha256();

    int getTotal();

    String getType();

    boolean isEnabled();

    void setCount(int i);

    void setDescription(String description);

    void setDigest(String digest);

    void setEnabled(boolean active);

    void setFamily(String family);

    void setId(String id);

    void setItems(RealmList strings);

    void setPath(String path);

    void setPositives(int positives);

    void setSha256(String sha256);

    void setType(String type);
}
