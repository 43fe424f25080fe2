/*
 * Wraps an RDNAImpl and asks its callbacks for the device context on every call, without caching
 * it.
 */
package com.norvirex.rdna;

import android.content.Context;

public final class ContextHolder {

    public final RDNAImpl engine;

    public ContextHolder(RDNAImpl engine) {
        this.engine = engine;
    }

    public final Context getContext() {
        return engine.callbacks.getDeviceContext();
    }

}
