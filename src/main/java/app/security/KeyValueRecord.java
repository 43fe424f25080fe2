package app.security;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

/**
 * Realm-stored name/value pair; the Labeled name maps to the key field.
 */
public class KeyValueRecord  extends RealmObject implements Labeled {
    public String key;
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

    /**
     * Realm proxies need their object context injected at construction.
     */
    public KeyValueRecord() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }
}
