/*
 * Realm model stored as SignatureResult and keyed by apkSHA256, holding the rule pairs matched for
 * a package. Stored column names differ from the Java fields: name is pkgName, packageName is
 * fileHash, version is versionCode and items is matchedRules.
 */
package app.security;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.annotations.RealmField;
import io.realm.internal.RealmObjectProxy;

@RealmClass(name = "SignatureResult")
public class PolicyEntry extends RealmObject implements SignatureRuleInterface {
	@RealmField(name = "pkgName")
	public String name;
	@RealmField(name = "fileHash")
	public String packageName;
	@PrimaryKey
	public String apkSHA256;
	@RealmField(name = "versionCode")
	public String version;
	@RealmField(name = "matchedRules")
	public RealmList<RulePair> items;

	public PolicyEntry() {
		super();
		// Runs only for Realm proxy subclasses; plain instances skip it.
		if (this instanceof RealmObjectProxy) {
			((RealmObjectProxy)this).realm$injectObjectContext();
		}
		// Starting with an empty list lets getRules and getItemArray work on a new object without
		// null checks.
		this.setRules((RealmList)new RealmList());
	}

	/**
	 * Accessors map crosswise to fields. getName and setPath use packageName, getPath and
	 * setVersion use apkSHA256, getVersion and setHash use name, and getHash and setName use version.
	 */
	@Override
	public String getName() {
		return this.packageName;
	}

	@Override
	public String getPath() {
		return this.apkSHA256;
	}

	@Override
	public RealmList<RulePair> getRules() {
		return this.items;
	}

	@Override
	public String getVersion() {
		return this.name;
	}

	@Override
	public String getHash() {
		return this.version;
	}

	/**
	 * Copies the rules into an array sized at the start, reading getRules again on each step.
	 */
	public final RulePair[] getItemArray() {
		final RulePair[] itemArray = new RulePair[this.getRules().size()];
		for (int i = 0; i < this.getRules().size(); ++i) {
			itemArray[i] = this.getRules().get(i);
		}
		return itemArray;
	}

	@Override
	public void setRules(final RealmList<RulePair> items) {
		this.items = items;
	}

	@Override
	public void setPath(final String packageName) {
		this.packageName = packageName;
	}

	@Override
	public void setVersion(final String label) {
		this.apkSHA256 = label;
	}

	@Override
	public void setHash(final String name) {
		this.name = name;
	}

	@Override
	public void setName(final String version) {
		this.version = version;
	}
}
