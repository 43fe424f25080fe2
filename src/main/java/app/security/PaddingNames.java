/*
 * Lookup table that maps integer padding codes 1 through 5 to their display names.
 */
package app.security;

import java.util.HashMap;

public final class PaddingNames extends HashMap<Object, String> {

    public PaddingNames() {
        put(1, "NONE");
        put(2, "OAEP");
        put(3, "PSS");
        put(4, "PKCS1 ENCRYPT");
        put(5, "PKCS1 SIGN");
    }
}
