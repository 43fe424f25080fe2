package com.norvirex.mtd.engine.api.metadata;

/**
 * One signing certificate of an app, by its hash.
 */
public class Certificate {
    public String publicKeySHA1Hash;

    public Certificate() {
    }

    public Certificate(String publicKeySHA1Hash) {
        this.publicKeySHA1Hash = publicKeySHA1Hash;
    }
}
