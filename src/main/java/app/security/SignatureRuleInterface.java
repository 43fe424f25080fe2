/*
 * Declares getter and setter pairs for a rule's name, path, version and hash, plus its RealmList
 * of RulePair rules.
 */
package app.security;

import io.realm.RealmList;

public interface SignatureRuleInterface {
    String getName();

    void setRules(RealmList<RulePair> rules);

    void setName(String name);

    void setPath(String path);

    String getPath();

    RealmList<RulePair> getRules();

    void setVersion(String version);

    String getVersion();

    void setHash(String hash);
    String getHash();
}
