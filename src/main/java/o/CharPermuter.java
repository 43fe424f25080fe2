package o;

public class CharPermuter {
    public int firstValue;
    public int secondValue;

    // Moves up to four chars whose bit in value equals state to the front, the rest after them
    public static char[] permute(long value, char[] chars, int state) {
        final char[] result = new char[chars.length];
        int c1 = 0;
        int c2 = 4;
        for (int i = 0; i < chars.length; i++) {
            // For example, value 0b0101, state 1 and "abcdef": a and c go to the front, b and d go
            // to the tail, then e and f. The result is "acefbd".
            if (((value >>> i) & 1L) == state && c1 < 4) {
                 result[c1++] = chars[i];
             } else if (c2 < chars.length) {
                 result[c2++] = chars[i];
             } else {
                 result[c1++] = chars[i];
             }
        }
        return result;
    }
}
