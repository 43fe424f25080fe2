/*
 * Declares paired getters and setters for an entry's id, name, title, description, type, version,
 * path, hash, timestamp, enabled and visible flags, and a Realm list of items.
 */
package app.security;

import io.realm.RealmList;

public interface EntryFields {
	String getId();

	void setTimestamp(long p0);

	void setItems(RealmList p0);

	void setId(String p0);

	void setEnabled(boolean p0);

	RealmList getItems();

	void setName(String p0);

	void setVisible(boolean p0);

	String getName();

	void setTitle(String p0);

	String getTitle();

	void setDescription(String p0);

	long getTimestamp();

	void setType(String p0);

	void setVersion(String p0);

	boolean isEnabled();

	void setPath(String p0);

	boolean isVisible();

	String getDescription();

	void setHash(String p0);

	String getType();

	String getVersion();

	String getPath();

	String getHash();
}
