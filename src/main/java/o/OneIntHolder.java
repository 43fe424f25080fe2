/*
 * Mutable box holding one public int, zero until assigned.
 */
package o;

public class OneIntHolder { 
    public int value;
}
