package app.security;

import io.realm.ProxyState;

public abstract class RealmTables {

  /** Returns the name of the Realm table behind the given proxy state. */
  public static String getTableName(ProxyState object) {
    // Goes through the proxy's row to its table for the name.
    return object.getRow$realm().getTable().getName();
  }
}
