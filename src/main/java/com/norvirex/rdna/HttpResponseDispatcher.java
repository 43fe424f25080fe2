/*
 * Forwards the asynchronous result of an HTTP request sent for the identity-verification executor
 * to a response callback. The callback is looked up in the owning IdvCallDispatcher's
 * pendingRequests map by request id, falling back to the one given at construction, and the map
 * entry is then removed. Any error code, or a missing response or body, produces a failure call.
 * Otherwise a success call carries the request and response headers and bodies, plus a fresh
 * stream over the response body.
 */
package com.norvirex.rdna;

import android.app.AlertDialog;

import com.norvirex.rdnaidvsdk.RDNAIDVExecutor;

import java.io.ByteArrayInputStream;

import app.security.CryptoUtil;

public final class HttpResponseDispatcher implements RDNA.RDNAHTTPCallbacks {
    public final IdvCallDispatcher owner;
    public final AlertDialog dialog;
    public final RDNAIDVExecutor.IDVHTTPResponseCallback callback;
    public final String databaseId;

    public HttpResponseDispatcher(IdvCallDispatcher idvCallDispatcher, RDNAIDVExecutor.IDVHTTPResponseCallback responseCallback, String databaseId, AlertDialog alertDialog) {
        this.owner = idvCallDispatcher;
        this.callback = responseCallback;
        this.databaseId = databaseId;
        this.dialog = alertDialog;
    }

    @Override
    public final int onHttpResponse(RDNA.RDNAHTTPStatus rdnaHTTPStatus) {
        // Forwarding happens only when CryptoUtil.isExecutorAvailable() returns true, but the
        // pending entry below is removed in both cases.
        if (CryptoUtil.isExecutorAvailable()) {
            // Prefer the callback registered for this request id, else the one this dispatcher was created with
            RDNAIDVExecutor.IDVHTTPResponseCallback rdnaidvhttpResponseCallback = (RDNAIDVExecutor.IDVHTTPResponseCallback) this.owner.pendingRequests.get(new StringBuilder("").append(rdnaHTTPStatus.getRequestID()).toString());
            if (rdnaidvhttpResponseCallback == null) {
                rdnaidvhttpResponseCallback = this.callback;
            }
            if (rdnaHTTPStatus.getErrorCode() != RDNA.RDNAErrorID.RDNA_ERR_NONE.intValue || rdnaHTTPStatus.getResponse() == null || rdnaHTTPStatus.getResponse().getBody() == null) {
                // When there is no response object at all, the status code is reported as 0 and
                // the message as null.
                rdnaidvhttpResponseCallback.onHttpResponseFailure(rdnaHTTPStatus.getRequestID(), rdnaHTTPStatus.getErrorCode(), rdnaHTTPStatus.getResponse() != null ? rdnaHTTPStatus.getResponse().getStatusCode() : 0, rdnaHTTPStatus.getResponse() != null ? rdnaHTTPStatus.getResponse().getStatusMessage() : null, rdnaHTTPStatus.getRequest().headers, this.databaseId, this.dialog);
            } else {
                rdnaidvhttpResponseCallback.onHttpResponseSuccess(rdnaHTTPStatus.getRequestID(), rdnaHTTPStatus.getErrorCode(), rdnaHTTPStatus.getResponse().getStatusCode(), rdnaHTTPStatus.getResponse().getStatusMessage(), rdnaHTTPStatus.getRequest().headers, rdnaHTTPStatus.getRequest().getBody(), rdnaHTTPStatus.getResponse().getHeaders(), rdnaHTTPStatus.getResponse().getBody(), this.databaseId, new ByteArrayInputStream(rdnaHTTPStatus.getResponse().getBody()), this.dialog);
            }
        }
        // The map is created lazily by IdvCallbackHandler.getHttpRequestData, so it may still be
        // null here.
        if (this.owner.pendingRequests != null) {
            this.owner.pendingRequests.remove(new StringBuilder("").append(rdnaHTTPStatus.getRequestID()).toString());
        }
        return 0;
    }
}
