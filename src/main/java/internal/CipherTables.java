package internal;

/**
 * AES-128 helper tables built once in the static initializer: S-box, inverse S-box, inverse-cipher
 * T-tables and round constants.
 */
public class CipherTables {

    /**
     * The AES SBox and inverse SBox as 256-byte arrays.
     */
    static final byte[] sBox = new byte[256];
    static final byte[] invSBox = new byte[256];

    /**
     * The precomputed tables for the inverse cipher.
     */
    static final int[] t0 = new int[256];
    static final int[] t1 = new int[256];
    static final int[] t2 = new int[256];
    static final int[] t3 = new int[256];

    /**
     * AES round constants
     */
    static final int[] rcon = new int[10];

    static {
        // Must run first, because the loop below indexes every table by sBox[i].
        initTables();
        for (int i = 0; i < 256; i++) {
            // The mask turns the signed S-box byte into an index from 0 to 255.
            invSBox[sBox[i]&0xFF] = (byte) i;
            // multiply i by 2, 4 and 8 in GF(2^8)
            int x2 = (i << 1);
            if (x2 >= 0x100) {
                // Shifting can set bit 8, and XOR with 0x11b brings it back below 0x100; for
                // example, i = 0x80 gives 0x100 ^ 0x11b = 0x1b.
                x2 = x2 ^ 0x11b;
            }
            int x4 = x2 << 1;
            if (x4 >= 0x100) {
                x4 = x4 ^ 0x11b;
            }
            int x8 = x4 << 1;
            if (x8 >= 0x100) {
                x8 = x8 ^ 0x11b;
            }
            // x9 is 9 times i. The packed word below builds 0x0e as 2^4^8, 0x0d as 9^4 and 0x0b as
            // 9^2, high byte first.
            int x9 = x8 ^ i;
            // InvMixColumns coefficients 0x0e, 0x09, 0x0d, 0x0b
            int inverse = ((x2 ^ x4 ^ x8) << 24) | (x9 << 16) | ((x9 ^ x4) << 8) | (x9 ^ x2);
            // Tables are indexed by the S-box output, so t0[sBox[b]] holds InvMixColumns of b; t1
            // to t3 hold the same word rotated right by 8, 16 and 24 bits.
            t0[sBox[i]&0xFF] = inverse;
            t1[sBox[i]&0xFF] = (inverse >>> 8) | (inverse << 24);
            t2[sBox[i]&0xFF] = (inverse >>> 16) | (inverse << 16);
            t3[sBox[i]&0xFF] = (inverse >>> 24) | (inverse << 8);
        }

        initRcon(0x11b);    // default field polynomial
    }

    /**
     * Generates the round keys from the cipher key
     *
     * @param cipherKey - the 16-byte secret key.
     * @param Nr        - the total number of rounds
     * @return An array of the round keys in integer form.
     * @throws IllegalArgumentException if the key is not 16 bytes long
     */
    static int[] generateRoundKeys(byte[] cipherKey, int Nr) throws IllegalArgumentException {
        if (cipherKey.length != 16) {
            throw new IllegalArgumentException();
        }
        // Nr must be at most 10. One rcon entry is used for every 4 words after the first four, so
        // Nr = 10 gives 44 words and uses rcon[0] to rcon[9].
        int[] W = new int[(Nr + 1) * 4];
        int pos = 0;
        int rconpos = 0;
        int j = 0;
        // the first 4 round keys are the cipherKey
        for (int i = 0; i < 4; i++) {
            // The top byte needs no mask, since its sign extension is shifted out.
            W[i] = (cipherKey[j] << 24) | ((cipherKey[j + 1] & 0xff) << 16)
                    | ((cipherKey[j + 2] & 0xff) << 8)
                    | (cipherKey[j + 3] & 0xff);
            j = j + 4;
        }
        // generate the remaining round keys
        for (int i = 4; i < W.length; i++) {
            int temp = W[i - 1];
            // pos counts down from 4, so every fourth word goes through RotWord, SubWord and the
            // round constant.
            if (pos == 0) {
                // Taking the bytes in the order 2, 1, 0, 3 rotates the word left by one byte while
                // substituting.
                temp = ((sBox[(temp >>> 16) & 0xff] << 24) |
                        ((sBox[(temp >>> 8) & 0xff] & 0xff) << 16) |
                        ((sBox[temp & 0xff] & 0xff) << 8) |
                        (sBox[temp >>> 24] & 0xff)) ^ rcon[rconpos];
                pos = 4;
                rconpos++;
            }
            W[i] = W[i - 4] ^ temp;
            pos--;
        }
        return W;
    }

    /**
     * Generates the round keys for the inverse cipher from the cipher key
     *
     * @param cipherKey - the 16-byte secret key.
     * @param Nr        - the total number of rounds
     * @return An array of the inverse round keys in integer form.
     * @throws IllegalArgumentException if the key is not 16 bytes long
     */
    static int[] invertRoundKeys(byte[] cipherKey, int Nr) throws IllegalArgumentException {
        int[] W = generateRoundKeys(cipherKey, Nr);
        return invertRoundKeys(cipherKey, W, Nr);
    }

    /**
     * Inverts the round keys for the inverse cipher
     *
     * @param cipherKey - the given 16-byte cipher key, only its length is checked
     * @param W         - the encryption round keys
     * @param Nr        - the number of rounds
     * @return the inverse round keys
     * @throws IllegalArgumentException if the key is not 16 bytes long
     */
    private static int[] invertRoundKeys(byte[] cipherKey, int[] W, int Nr) throws IllegalArgumentException {
        if (cipherKey.length != 16) {
            throw new IllegalArgumentException();
        }
        // Builds equivalent inverse cipher keys: round keys in reverse order, the first and last
        // copied unchanged, and the Nr - 1 middle ones passed through InvMixColumns.
        int[] inv = new int[(Nr + 1) * 4];
        int index = 0;
        // For Nr = 10 this starts at W[40], the last round key.
        int from = Nr * 4;
        inv[index] = W[from];
        inv[index + 1] = W[from + 1];
        inv[index + 2] = W[from + 2];
        inv[index + 3] = W[from + 3];

        from = from - 4;
        index = index + 4;
        for (int i = 1; i < Nr; i++) {
            // The sBox lookup inside t0 to t3 cancels the S-box the tables are indexed by, leaving
            // InvMixColumns of each key byte.
            inv[index] = t0[sBox[(W[from] >>> 24) & 0xff]& 0xff] ^
                    t1[sBox[(W[from] >>> 16) & 0xff]& 0xff] ^
                    t2[sBox[(W[from] >>> 8) & 0xff]& 0xff] ^
                    t3[sBox[W[from] & 0xff]& 0xff];

            inv[index + 1] = t0[sBox[(W[from + 1] >>> 24) & 0xff]&0xFF] ^
                    t1[sBox[(W[from + 1] >>> 16) & 0xff]&0xFF] ^
                    t2[sBox[(W[from + 1] >>> 8) & 0xff]&0xFF] ^
                    t3[sBox[W[from + 1] & 0xff]&0xFF];

            inv[index + 2] = t0[sBox[(W[from + 2] >>> 24) & 0xff]&0xFF] ^
                    t1[sBox[(W[from + 2] >>> 16) & 0xff]&0xFF] ^
                    t2[sBox[(W[from + 2] >>> 8) & 0xff]&0xFF] ^
                    t3[sBox[W[from + 2] & 0xff]&0xFF];

            inv[index + 3] = t0[sBox[(W[from + 3] >>> 24) & 0xff]&0xFF] ^
                    t1[sBox[(W[from + 3] >>> 16) & 0xff]&0xFF] ^
                    t2[sBox[(W[from + 3] >>> 8) & 0xff]&0xFF] ^
                    t3[sBox[W[from + 3] & 0xff]&0xFF];

            from = from - 4;
            index = index + 4;
        }
        inv[index] = W[from];
        inv[index + 1] = W[from + 1];
        inv[index + 2] = W[from + 2];
        inv[index + 3] = W[from + 3];

        return inv;
    }

    /**
     * Splits each byte of a 32-bit integer, lowest byte first,
     * into four 2-bit values, lowest bits first.
     *
     * @param x a single word (32 bits)
     * @return four rows of four 2-bit values
     */
    public static byte[][] splitIntoBytes(int x) {
        // For example, x = 0xE4 gives row 0 = {0, 1, 2, 3} and rows 1 to 3 all zeros.
        byte[][] bm = new byte[4][];
        for (int i = 0; i < 4; i++) {
            int q = x >>> (i << 3);
            byte[] row = new byte[4];
            row[0] = (byte) (q & 0x3);
            row[1] = (byte) ((q >> 2) & 0x3);
            row[2] = (byte) ((q >> 4) & 0x3);
            row[3] = (byte) ((q >> 6) & 0x3);
            bm[i] = row;
        }
        return bm;
    }

    /**
     * Generates the SBox
     */
    private static void initTables() {
        // Starts at 1, whose inverse is 1. Zero is never a power of 3, so its entry is set after
        // the loop.
        byte inv_x = 1;
        byte inv_y = 1;
        int ind;
        // Steps through the powers of 3, which cover all 255 nonzero values, and stops after the
        // step that brings inv_x back to 1.
        do {
            // multiply inv_x by 3 in GF(2^8)
            inv_x = (byte) ((inv_x << 1) ^ inv_x ^ (((inv_x & 0x80) != 0) ? 0x1b : 0));

            // divide inv_y by 3 in GF(2^8), so inv_y stays the inverse of inv_x
            inv_y = (byte) (inv_y ^ (inv_y << 1));
            inv_y = (byte) (inv_y ^ (inv_y << 2));
            inv_y = (byte) (inv_y ^ (inv_y << 4));
            inv_y = (byte) (inv_y ^ ((inv_y & 0x80) != 0 ? 0x09 : 0));

            // perform the affine transformation to get sbox entry
            ind = inv_x & 0xff;
            sBox[ind] = (byte) (inv_y ^ 0x63 ^ rotl8(inv_y, 1) ^ rotl8(inv_y, 2) ^ rotl8(inv_y, 3) ^ rotl8(inv_y, 4));
        } while (ind != 1);

        // Set the SBox for 0
        sBox[0] = (byte) 0x63;
    }

    /**
     * Generates the round constants
     *
     * @param field the reduction polynomial
     */
    private static void initRcon(int field) {
        // Rcon
        rcon[0] = 0x01000000;
        int x = 1;
        for (int i = 1; i < 10; i++) {
            // shift x to left and modulo to field value if necessary
            x = x << 1;
            // The eighth doubling gives 0x100 ^ 0x11b = 0x1b, so rcon[8] = 0x1b000000 and rcon[9]
            // = 0x36000000.
            if (x >= 0x100) {
                x = x ^ field;
            }
            // rcon holds a power of x in its left-most byte
            rcon[i] = x << 24;
        }
    }

    /**
     * Rotates an 8-bit value to the left
     *
     * @param x     - the value to rotate
     * @param shift - the number of bits to shift
     * @return the rotated value
     */
    private static int rotl8(byte x, int shift) {
        int val = x & 0xFF;
        // The result can exceed 0xFF, and callers drop the high bits with their byte cast. Callers
        // pass shifts of 1 to 4.
        return ((val << shift) | (val >> (8 - shift)));
    }

}
