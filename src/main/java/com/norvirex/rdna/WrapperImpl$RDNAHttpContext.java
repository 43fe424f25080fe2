package com.norvirex.rdna;

/**
 * Carried through the native HTTP call and handed back to forwardHttpResponse, so the reply
 * reaches the callbacks of the request that asked for it.
 */
public final class WrapperImpl$RDNAHttpContext {
    public final RDNA.RDNAHTTPRequest request;
    public final RDNA.RDNAHTTPCallbacks callbacks;

    public WrapperImpl$RDNAHttpContext(RDNA.RDNAHTTPRequest request, RDNA.RDNAHTTPCallbacks callbacks) {
        this.request = request;
        this.callbacks = callbacks;
    }
}
