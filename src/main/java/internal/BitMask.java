/*
 * XORs key into each byte of data whose index bit is set in mask; indexes past 63 reuse bits,
 * because long shift counts wrap modulo 64.
 */
package internal;

public class BitMask {
    public static void xorMasked(byte[] data, byte key, long mask) {
        for (int i = 0; i < data.length; i++) {
            if ((mask & (1L << i)) != 0) {
                data[i] ^= key;
            }
        }
    }
}
