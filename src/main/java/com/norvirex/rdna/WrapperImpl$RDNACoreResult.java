package com.norvirex.rdna;

/**
 * A native call's result: its error code and its value (bytes, text, a service or an array,
 * as the call returns). WrapperImpl.getObjRDNACoreResult builds it for the native side.
 */
public final class WrapperImpl$RDNACoreResult {
    public final int errorCode;
    public final Object value;

    public WrapperImpl$RDNACoreResult(int errorCode, Object value) {
        this.errorCode = errorCode;
        this.value = value;
    }
}
