/*
 * Reads a configuration value from WrapperImpl's wrapper as bytes, keeps its own copy and zeroes
 * the array it received. readInt and readString decode that copy as UTF-8 and then zero it,
 * toString masks the content, and finalize zeroes it when the object is collected.
 */
package com.norvirex.rdna;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import app.security.ConfigKey;

public final class SecretBytes {
    public byte[] value = new byte[0];

    public SecretBytes(ConfigKey key) {
        byte[] bytes = WrapperImpl.getWrapper().getValue(key.ordinal());
        if (bytes != null) {
            this.value = Arrays.copyOf(bytes, bytes.length);
            Arrays.fill(bytes, (byte) 0);
        }
    }

    public static int readInt(ConfigKey key) {
        SecretBytes bytes = new SecretBytes(key);
        String str = new String(bytes.value, StandardCharsets.UTF_8);
        // Integer.parseInt throws NumberFormatException when the decoded text is not a decimal
        // int.
        int result = Integer.parseInt(str);
        Arrays.fill(bytes.value, (byte) 0);
        return result;
    }

    public static String readString(ConfigKey key) {
        SecretBytes bytes = new SecretBytes(key);
        String str = new String(bytes.value, StandardCharsets.UTF_8);
        Arrays.fill(bytes.value, (byte) 0);
        return str;
    }

    @Override
    public final String toString() {
        return "XXXXX";
    }

    @Override
    public final void finalize() throws Throwable {
        Arrays.fill(this.value, (byte) 0);
        super.finalize();
    }
}
