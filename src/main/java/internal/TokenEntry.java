/*
 * Holds a key id and char paired with a value id and char.
 */
package internal;

public class TokenEntry {

    public int  keyId;

    public char keyChar;

    public int  valueId;

    public char valueChar;
}
