/*
 * Stores one name/path pair as the Realm class SignatureRule and exposes it through the Labeled
 * name and value accessors.
 */
package app.security;

import io.realm.RealmObject;
import io.realm.annotations.RealmClass;
import io.realm.annotations.RealmField;
import io.realm.internal.RealmObjectProxy;

@RealmClass(name = "SignatureRule")
public class RulePair extends RealmObject implements Labeled {
    /**
     * The Java field key is stored in the column "name" and value in "path", so renaming the Java
     * fields leaves the stored schema unchanged.
     */
    @RealmField(name = "name")
    public String key;
    @RealmField(name = "path")
    public String value;

    @Override
    public String getName() {
        return key;
    }

    @Override
    public String getValue() {
       return value;
    }

    @Override
    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public void setName(String name) {
        key = name;
    }

    public RulePair() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }
}
