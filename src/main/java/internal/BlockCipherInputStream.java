/*
 * Decrypts a stream of 16-byte blocks as it is read, using table-driven rounds, a final inverse
 * S-box substitution and round keys prepared by CipherTables. fillBuffer pulls one whole block
 * from the buffered source, decrypts or copies it into blockOut, and resets position and limit.
 * Every read method draws bytes from blockOut through fillBuffer, so position and limit are the
 * state they share. A one-byte read-ahead shows when the current block is the last one, and that
 * block's final byte lowers limit so the padding is dropped. Mark and reset do nothing.
 */
package internal;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BlockCipherInputStream extends FilterInputStream {
    private static final byte[] finalSBox = CipherTables.invSBox;
    private static final int[] te0 = CipherTables.t0;
    private static final int[] te1 = CipherTables.t1;
    private static final int[] te2 = CipherTables.t2;
    private static final int[] te3 = CipherTables.t3;
    /**
     * Scratch words reused by every decryptBlock call and guarded by no lock, so one instance
     * cannot be read from several threads at once.
     */
    private final int[] state = new int[4];
    private final byte[] blockIn = new byte[16];
    private final byte[] blockOut = new byte[16];
    /**
     * Inverted forms of the constructor's tables. decryptBlock uses indexTables[k][i] to pick
     * which state word supplies byte k of output word i, so it needs at least four tables whose
     * entries are 0 to 3.
     */
    private final byte[][] indexTables;
    private final int mode;

    /**
     * Position of the current block within its period, counting from 1 up to period.
     */
    private int blockCounter = 1;

    /**
     * Starting at 16 marks the current block as used up, so the first read loads a block.
     */
    private int position = 16;

    /**
     * Stays 16 except for the final block, where it is lowered to exclude the padding.
     */
    private int limit = 16;

    private final int period;

    private final int rounds;

    /**
     * Integer.MAX_VALUE means no byte has been read ahead yet; after that it holds the next source
     * byte, or -1 at end of stream.
     */
    private int nextByte = Integer.MAX_VALUE;

    private final int[] roundKeys;

    public BlockCipherInputStream(InputStream inputStream, int rounds, byte[] key, byte[][] tables, int mode, int period) {
        super(new BufferedInputStream(inputStream, 4096));
        this.rounds = rounds;
        // decryptBlock reads round-key words 0 through 4 * rounds + 3, so this array must hold at
        // least 4 * (rounds + 1) words; with rounds 10 that is 44.
        this.roundKeys = CipherTables.invertRoundKeys(key, rounds);
        this.indexTables = invertTables(tables);
        this.mode = mode;
        this.period = period;
    }

    public BlockCipherInputStream(InputStream inputStream, int rounds, byte[] key, byte[][] tables) {
        // The defaults make mode equal to period, so every block is decrypted and the counter is
        // never advanced.
        this(inputStream, rounds, key, tables, 100, 100);
    }

    @Override // java.io.FilterInputStream, java.io.InputStream
    public int read() throws IOException {
        fillBuffer();
        int current = this.position;
        int end = this.limit;
        // Once the final block is consumed, position stays at its reduced limit, so every later
        // call returns -1.
        if (current >= end) {
            return -1;
        }
        byte[] output = this.blockOut;
        this.position = current + 1;
        return output[current] & 255;
    }

    @Override // java.io.FilterInputStream, java.io.InputStream
    public int read(byte[] buffer) throws IOException {
        return read(buffer, 0, buffer.length);
    }

    @Override // java.io.FilterInputStream, java.io.InputStream
    public int read(byte[] buffer, int offset, int length) throws IOException {
        int end = offset + length;
        for (int index = offset; index < end; index++) {
            fillBuffer();
            int current = this.position;
            int available = this.limit;
            if (current >= available) {
                // Returns the bytes copied so far when data runs out partway through. For example,
                // with offset 0 and length 10 and only 4 bytes left, index stops at 4 and this
                // returns 10 - (10 - 4) = 4.
                return index == offset ? -1 : length - (end - index);
            }
            byte[] output = this.blockOut;
            this.position = current + 1;
            buffer[index] = output[current];
        }
        return length;
    }

    @Override // java.io.FilterInputStream, java.io.InputStream
    public long skip(long count) throws IOException {
        long skipped = 0;
        // Each skipped byte is still decoded through read, because the blocks must be processed in
        // order to keep the counter and the padding check correct.
        while (skipped < count && read() != -1) {
            skipped++;
        }
        return skipped;
    }

    @Override // java.io.FilterInputStream, java.io.InputStream
    public int available() throws IOException {
        fillBuffer();
        // Counts only what remains of the current decoded block, not of the whole stream. It may
        // block while fillBuffer loads the next block.
        return this.limit - this.position;
    }

    @Override // java.io.FilterInputStream, java.io.InputStream, java.io.Closeable, java.lang.AutoCloseable
    public void close() throws IOException {
        super.close();
    }

    @Override // java.io.FilterInputStream, java.io.InputStream
    public synchronized void mark(int readLimit) {
    }

    @Override // java.io.FilterInputStream, java.io.InputStream
    public synchronized void reset() throws IOException {
    }

    @Override // java.io.FilterInputStream, java.io.InputStream
    public boolean markSupported() {
        return false;
    }

    // Builds the inverse permutation of each table.
    private byte[][] invertTables(byte[][] tables) {
        // For example, the table {1, 2, 3, 0} becomes {3, 0, 1, 2}, since inverted[tables[i][j]] =
        // j for each j.
        byte[][] inverted = new byte[tables.length][];
        for (int i = 0; i < tables.length; i++) {
            inverted[i] = new byte[tables[i].length];
            for (int j = 0; j < tables[i].length; j++) {
                inverted[i][tables[i][j]] = (byte) j;
            }
        }
        return inverted;
    }

    // Loads the next block once the current one is used up. One byte is read ahead
    // to detect the last block, whose final byte gives the padding length.
    private int fillBuffer() throws IOException {
        if (this.nextByte == Integer.MAX_VALUE) {
            // The read-ahead starts on first use rather than in the constructor, so creating the
            // stream reads nothing from the source.
            this.nextByte = this.in.read();
        }
        if (this.position == 16) {
            this.blockIn[0] = (byte) this.nextByte;
            // A block boundary with no byte left, including a source with no bytes at all, raises
            // this exception rather than returning -1.
            if (this.nextByte < 0) {
                throw new IllegalStateException("unexpected block size");
            }
            int filled = 1;
            do {
                // The source may return fewer bytes than asked, so reading repeats until the block
                // holds 16 bytes or the source runs dry.
                int read = this.in.read(this.blockIn, filled, 16 - filled);
                if (read <= 0) {
                    break;
                }
                filled += read;
            } while (filled < 16);
            if (filled < 16) {
                // A trailing fragment shorter than 16 bytes is rejected rather than returned.
                throw new IllegalStateException("unexpected block size");
            }
            // Unless mode equals period, only the first "mode" blocks of each period are encrypted.
            if (this.mode == this.period) {
                decryptBlock(this.blockIn, 0, this.blockOut, 0);
            } else {
                // For example, with mode 2 and period 5, blocks 1 and 2 of each group of five are
                // decrypted and blocks 3 to 5 are copied unchanged.
                if (this.blockCounter <= this.mode) {
                    decryptBlock(this.blockIn, 0, this.blockOut, 0);
                } else {
                    System.arraycopy(this.blockIn, 0, this.blockOut, 0, this.blockIn.length);
                }
                advanceCounter();
            }
            // This read-ahead is what shows whether the block just decoded is the last one.
            this.nextByte = this.in.read();
            this.position = 0;
            // For the final block, the last decoded byte gives the padding length: if it is 4,
            // limit becomes 12 and only 12 bytes of that block are returned.
            this.limit = this.nextByte < 0 ? 16 - (this.blockOut[15] & 255) : 16;
        }
        return this.limit;
    }

    private void decryptBlock(byte[] input, int inOffset, byte[] output, int outOffset) {
        int[] state = this.state;
        int[] roundKeys = this.roundKeys;
        // Each four input bytes form one big-endian word, which is mixed with the first four
        // round-key words. The leading byte needs no mask because the shift by 24 pushes its sign
        // bits out.
        state[0] = ((input[inOffset] << 24) | ((input[inOffset + 1] & 255) << 16) | ((input[inOffset + 2] & 255) << 8) | (input[inOffset + 3] & 255)) ^ roundKeys[0];
        state[1] = ((input[inOffset + 4] << 24) | ((input[inOffset + 5] & 255) << 16) | ((input[inOffset + 6] & 255) << 8) | (input[inOffset + 7] & 255)) ^ roundKeys[1];
        state[2] = ((input[inOffset + 8] << 24) | ((input[inOffset + 9] & 255) << 16) | ((input[inOffset + 10] & 255) << 8) | (input[inOffset + 11] & 255)) ^ roundKeys[2];
        state[3] = ((input[inOffset + 12] << 24) | ((input[inOffset + 13] & 255) << 16) | ((input[inOffset + 14] & 255) << 8) | (input[inOffset + 15] & 255)) ^ roundKeys[3];
        int round = 1;
        int keyIndex = 4;
        // Runs rounds - 1 full table rounds, each using the next four key words, so keyIndex ends
        // at 4 * rounds for the final round.
        while (round < this.rounds) {
            byte[][] tables = this.indexTables;
            byte[] column0 = tables[0];
            byte[] column1 = tables[1];
            byte[] column2 = tables[2];
            byte[] column3 = tables[3];
            int s0 = te0[state[column0[0]] >>> 24] ^ te1[state[column1[0]] >>> 16 & 255]
                    ^ te2[state[column2[0]] >>> 8 & 255] ^ te3[state[column3[0]] & 255]
                    ^ roundKeys[keyIndex];
            int s1 = te0[state[column0[1]] >>> 24] ^ te1[state[column1[1]] >>> 16 & 255]
                    ^ te2[state[column2[1]] >>> 8 & 255] ^ te3[state[column3[1]] & 255]
                    ^ roundKeys[keyIndex + 1];
            int s2 = te0[state[column0[2]] >>> 24] ^ te1[state[column1[2]] >>> 16 & 255]
                    ^ te2[state[column2[2]] >>> 8 & 255] ^ te3[state[column3[2]] & 255]
                    ^ roundKeys[keyIndex + 2];
            int s3 = te0[state[column0[3]] >>> 24] ^ te1[state[column1[3]] >>> 16 & 255]
                    ^ te2[state[column2[3]] >>> 8 & 255] ^ te3[state[column3[3]] & 255]
                    ^ roundKeys[keyIndex + 3];
            // The new words are built in locals first because each one reads from all four old
            // words, and writing state early would corrupt the rest of the round.
            state[0] = s0;
            state[1] = s1;
            state[2] = s2;
            state[3] = s3;
            round++;
            keyIndex += 4;
        }
        byte[][] tables = this.indexTables;
        byte[] column0 = tables[0];
        byte[] column1 = tables[1];
        byte[] column2 = tables[2];
        byte[] column3 = tables[3];
        int key0 = roundKeys[keyIndex];
        // The last round swaps the table lookups for finalSBox and XORs one byte of the matching
        // key word; the byte cast keeps only the low eight bits, so the shifted key needs no mask.
        output[outOffset] = (byte) (finalSBox[state[column0[0]] >>> 24] ^ key0 >>> 24);
        output[outOffset + 1] = (byte) (finalSBox[state[column1[0]] >>> 16 & 255] ^ key0 >>> 16);
        output[outOffset + 2] = (byte) (finalSBox[state[column2[0]] >>> 8 & 255] ^ key0 >>> 8);
        output[outOffset + 3] = (byte) (key0 ^ finalSBox[state[column3[0]] & 255]);
        int key1 = roundKeys[keyIndex + 1];
        output[outOffset + 4] = (byte) (finalSBox[state[column0[1]] >>> 24] ^ key1 >>> 24);
        output[outOffset + 5] = (byte) (finalSBox[state[column1[1]] >>> 16 & 255] ^ key1 >>> 16);
        output[outOffset + 6] = (byte) (finalSBox[state[column2[1]] >>> 8 & 255] ^ key1 >>> 8);
        output[outOffset + 7] = (byte) (key1 ^ finalSBox[state[column3[1]] & 255]);
        int key2 = roundKeys[keyIndex + 2];
        output[outOffset + 8] = (byte) (finalSBox[state[column0[2]] >>> 24] ^ key2 >>> 24);
        output[outOffset + 9] = (byte) (finalSBox[state[column1[2]] >>> 16 & 255] ^ key2 >>> 16);
        output[outOffset + 10] = (byte) (finalSBox[state[column2[2]] >>> 8 & 255] ^ key2 >>> 8);
        output[outOffset + 11] = (byte) (key2 ^ finalSBox[state[column3[2]] & 255]);
        int key3 = roundKeys[keyIndex + 3];
        output[outOffset + 12] = (byte) (finalSBox[state[column0[3]] >>> 24] ^ key3 >>> 24);
        output[outOffset + 13] = (byte) (finalSBox[state[column1[3]] >>> 16 & 255] ^ key3 >>> 16);
        output[outOffset + 14] = (byte) (finalSBox[state[column2[3]] >>> 8 & 255] ^ key3 >>> 8);
        output[outOffset + 15] = (byte) (finalSBox[state[column3[3]] & 255] ^ key3);
    }

    private void advanceCounter() {
        int counter = this.blockCounter;
        // The counter wraps back to 1 after reaching period, so with period 5 it runs 1, 2, 3, 4,
        // 5, 1 and so on.
        if (counter < this.period) {
            this.blockCounter = counter + 1;
        } else {
            this.blockCounter = 1;
        }
    }
}
