package com.norvirex.relid;

public final class R {

    private R() {
    }

}
