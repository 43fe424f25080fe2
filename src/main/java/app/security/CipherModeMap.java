/*
 * Maps cipher mode codes 0 to 3 to names; get returns null for any other code.
 */
package app.security;

import java.util.HashMap;

public final class CipherModeMap extends HashMap<Integer, String> {
    public CipherModeMap() {
        super();

        put(1, "DECRYPT");
        put(0, "ENCRYPT");
        put(2, "SIGN");
        put(3, "VERIFY");
    }

}
