/*
 * Mutable box for three public ints, each zero until assigned.
 */
package o;

public class ThreeIntHolder { 
    public int first;
    public int second;
    public int third;
}
