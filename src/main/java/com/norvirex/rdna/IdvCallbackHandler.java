/*
 * Turns callbacks from the identity-verification executor into calls on the RDNABridge singleton.
 * A few of them go instead to the application's idvCallbacks, reached through the parent
 * IdvCallDispatcher's context. Most handlers pass the executor status's error code, error string
 * and response through, together with the request id. Workflow and palm-type integers become RDNA
 * enums by ordinal. getHttpRequestData sends a GET through the bridge with an
 * HttpResponseDispatcher and stores the callback in the parent's pendingRequests under the
 * returned request id; that dispatcher later reads the entry and removes it.
 */
package com.norvirex.rdna;

import android.app.AlertDialog;
import android.content.Context;

import com.norvirex.rdnaidvsdk.RDNAIDVExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import app.security.LogLevel;

import org.json.JSONException;
import org.json.JSONObject;

public final class IdvCallbackHandler implements RDNAIDVExecutor.RDNAIDVCallbacks {
    /**
     * Shared with other code: it supplies the pendingRequests map, the inProgress flag, and the
     * context holding appId, sessionId and owner.engine.
     */
    public final IdvCallDispatcher parent;

    public IdvCallbackHandler(IdvCallDispatcher parent) {
        this.parent = parent;
    }

    /**
     * The palm list is filled only when exactly two entries are given; any other size, or null,
     * sends an empty list. For example, [0, 1] maps to values()[0] and values()[1] of
     * RDNAIDVPalmTypes. Entries must be Integer, and ordinals outside the enum range throw.
     */
    public final void getIDVPalmProcessStartConfirmation(int IDVWorkFlowType, ArrayList palmType) {
        RDNA.RDNAIDVWorkflow rdnaidvWorkflow = RDNA.RDNAIDVWorkflow.values()[IDVWorkFlowType];
        ArrayList<RDNA.RDNAIDVPalmTypes> palmTypeList = new ArrayList<>();
        if (palmType != null && palmType.size() == 2) {
            RDNA.RDNAIDVPalmTypes firstPalm = RDNA.RDNAIDVPalmTypes.values()[((Integer) palmType.get(0)).intValue()];
            RDNA.RDNAIDVPalmTypes secondPalm = RDNA.RDNAIDVPalmTypes.values()[((Integer) palmType.get(1)).intValue()];
            palmTypeList.add(firstPalm);
            palmTypeList.add(secondPalm);
        }
        RDNABridge.getInstance().requestIdvPalmVeinProcessStartConfirmation(rdnaidvWorkflow, palmTypeList);
    }

    /**
     * Headers start with DB_ID set to databaseId. Each caller header is then copied with its value
     * turned into a string, so a caller header named DB_ID replaces databaseId. Any exception, for
     * instance from null requestHeaders, is caught, and the callback is then not notified.
     */
    public final void getHttpRequestData(Context context, String databaseId, String url, HashMap userData, HashMap requestHeaders, RDNAIDVExecutor.IDVHTTPResponseCallback callback, AlertDialog dialogListener) {
        try {
            RDNA.RDNAHTTPRequest httpRequest = new RDNA.RDNAHTTPRequest();
            httpRequest.url = url;
            httpRequest.method = RDNA.RDNAHTTPMethods.RDNA_HTTP_GET;
            HashMap<String, String> headersMap = new HashMap<>();
            headersMap.put("DB_ID", databaseId);
            for (String key : (Set<String>) requestHeaders.keySet()) {
                headersMap.put(key, new StringBuilder().append(requestHeaders.get(key)).toString());
            }
            httpRequest.setHeaders(headersMap);
            // The dispatcher is built before the request id is known, so it carries the callback
            // itself as a fallback for when no map entry matches.
            RDNA.RDNAStatus rdnaStatus = RDNABridge.getInstance().sendHttpRequest(httpRequest, new HttpResponseDispatcher(this.parent, callback, databaseId, dialogListener));
            if (this.parent.pendingRequests == null) {
                this.parent.pendingRequests = new HashMap<>();
            }
            if (rdnaStatus.getErrorCode() != RDNA.RDNAErrorID.RDNA_ERR_NONE.intValue) {
                // On a synchronous failure the callback gets the result as the request id, a fixed
                // status 200 and an empty message, and nothing is stored.
                callback.onHttpRequestSyncFailure(((Integer) rdnaStatus.getResult()).intValue(), rdnaStatus.getErrorCode(), 200, "", databaseId, dialogListener);
                return;
            }
            // The request id maps the asynchronous response back to this callback
            if (rdnaStatus.getResult() != null) {
                // The key is the string form of the result, e.g. 42 becomes "42". This matches the
                // key HttpResponseDispatcher builds from getRequestID().
                this.parent.pendingRequests.put(new StringBuilder().append(rdnaStatus.getResult()).toString(), callback);
            }
        } catch (Exception e) {
            LogLevel logLevel = LogLevel.LOG_I;
            e.getMessage();
        }
    }

    public final void recordTransaction(String message) {
        RDNABridge.getInstance().logoutUser(message);
    }

    @Override
    public final void onIDVProcessStartConfirmation(int IDVWorkFlowType) {
        // The integer is used as an ordinal of RDNAIDVWorkflow, so a value outside the enum range
        // throws.
        RDNA.RDNAIDVWorkflow rdnaidvWorkflow = RDNA.RDNAIDVWorkflow.values()[IDVWorkFlowType];
        RDNABridge.getInstance().requestIdvDocumentScanProcessStartConfirmation(rdnaidvWorkflow);
    }

    @Override
    public final void onIDVSelfieProcessStartConfirmation(int IDVWorkFlowType) {
        RDNA.RDNAIDVWorkflow rdnaidvWorkflow = RDNA.RDNAIDVWorkflow.values()[IDVWorkFlowType];
        RDNABridge.getInstance().requestIdvSelfieProcessStartConfirmation(rdnaidvWorkflow);
    }

    public final void onIDVOptInCapturedFrameConfirmation(RDNAIDVExecutor.RDNAIDVStatus capturedFrameDetails) {
        LogLevel logLevel = LogLevel.LOG_I;
        IdvCallDispatcher dispatcher = IdvCallDispatcher.instance;
        // Reaches the application's IDV callbacks through the parent's context owner and hands
        // over only the status response string.
        ContextHolder holder = this.parent.context.owner;
        String response = capturedFrameDetails.getResponse();
        holder.engine.idvCallbacks.onIDVOptInCapturedFrameConfirmation(response);
    }

    @Override
    public final void onIDVDocumentScan(RDNAIDVExecutor.RDNAIDVStatus status, int requestID, String challangeInfo) {
        LogLevel logLevel = LogLevel.LOG_I;
        IdvCallDispatcher dispatcher = IdvCallDispatcher.instance;
        status.getResponse();
        RDNABridge.getInstance().clearRequestData(status.getError().getErrorCode(), requestID, status.getError().getErrorString(), status.getResponse());
    }

    public final void onGetIDVBiometricOptInConsent(RDNAIDVExecutor.RDNAIDVStatus status, int requestID, String challangeInfo) {
        RDNABridge.getInstance().setIdvBiometricOptInConsent(requestID, status.getResponse());
    }

    public final void onIDVBiometricForVerification(RDNAIDVExecutor.RDNAIDVStatus status, int requestID) {
        LogLevel logLevel = LogLevel.LOG_I;
        IdvCallDispatcher dispatcher = IdvCallDispatcher.instance;
        status.getResponse();
        RDNABridge.getInstance().updateUserAttribute(requestID, status.getResponse());
    }

    public final void onDatabaseDownloadProgress(RDNAIDVExecutor.RDNADownloadStatus status, String DatabaseType) {
        // Relies on the executor enum's string form exactly matching an RDNAIDVDownloadStatus
        // constant name; an unmatched name makes valueOf throw IllegalArgumentException.
        RDNABridge.getInstance().notifyDownloadProgress(RDNA.RDNAIDVDownloadStatus.valueOf(((Object) status).toString()), DatabaseType);
    }

    public final void onSubmitIDVSelfieBiometricTemplate(RDNAIDVExecutor.RDNAIDVStatus status, String challengeInfo, int requestId) {
        LogLevel logLevel = LogLevel.LOG_I;
        IdvCallDispatcher dispatcher = IdvCallDispatcher.instance;
        RDNABridge.getInstance().submitIdvSelfieBiometricTemplate(status.getError().getErrorCode(), requestId, status.getError().getErrorString(), status.getResponse());
    }

    public final void onIDVSubmitSeverBiometricAuthenticationData(RDNAIDVExecutor.RDNAIDVStatus status, String databaseId, int challangeType, int requestId) {
        LogLevel logLevel = LogLevel.LOG_I;
        IdvCallDispatcher dispatcher = IdvCallDispatcher.instance;
        RDNABridge.getInstance().submitServerBiometricAuthenticationData(status.getError().getErrorCode(), status.getError().getErrorString(), status.getResponse(), requestId, challangeType);
    }

    @Override
    public final void onIDVDocumentSelfieDataConfirmation(String databaseId, int requestId) {
        LogLevel logLevel = LogLevel.LOG_I;
        IdvCallDispatcher dispatcher = IdvCallDispatcher.instance;
        RDNABridge.getInstance().requestIdvSelfieConfirmation(requestId, databaseId);
    }

    @Override
    public final void onIDVDocumentOCRInfoConfirm(String ocrInfo, int requestId) {
        RDNABridge.getInstance().requestIdvConfirmDocumentDetails(requestId, ocrInfo);
    }

    @Override
    public final void onGetIDVSelfie(RDNAIDVExecutor.RDNAIDVStatus status, int requestId, String challangeInfo) {
        RDNABridge.getInstance().setIdvSelfieData(status.getError().getErrorCode(), requestId, status.getError().getErrorString(), status.getResponse());
    }

    /**
     * The key is compared with the string form of three executor config constants. Doc scan v3
     * returns appId and doc scan v1 returns sessionId. DB returns a new JSON object holding only
     * the database_config array parsed from appId, and any other key returns "". A null key throws
     * before any comparison.
     */
    public final String onIdvSDKDocScanConfig(String idvSDKDocSDKConfigEnum) {
        if (idvSDKDocSDKConfigEnum.equals(RDNAIDVExecutor.RDNAIDVDocSDKConfig.RDNA_IDV_DOC_SCAN_v3.toString())) {
            return this.parent.context.appId;
        }
        if (idvSDKDocSDKConfigEnum.equals(RDNAIDVExecutor.RDNAIDVDocSDKConfig.RDNA_IDV_DOC_SCAN_v1.toString())) {
            return this.parent.context.sessionId;
        }
        if (!idvSDKDocSDKConfigEnum.equals(RDNAIDVExecutor.RDNAIDVDocSDKConfig.RDNA_IDV_DB.toString())) {
            return "";
        }
        try {
            String docScanConfig = this.parent.context.appId;
            JSONObject jSONObject = new JSONObject();
            try {
                // If appId is not JSON or lacks a database_config array, the catch leaves the
                // object empty and "{}" is returned. For example, {"database_config":[1],"x":2}
                // yields {"database_config":[1]}.
                JSONObject jsonObject = new JSONObject(docScanConfig);
                jSONObject.put("database_config", (Object) jsonObject.getJSONArray("database_config"));
            } catch (JSONException e) {
                LogLevel logLevel = LogLevel.LOG_I;
                e.getMessage();
            } catch (Exception e2) {
                LogLevel logLevel2 = LogLevel.LOG_I;
                e2.getMessage();
            }
            return jSONObject.toString();
        } catch (Exception e22) {
            LogLevel logLevel3 = LogLevel.LOG_I;
            IdvCallDispatcher dispatcher = IdvCallDispatcher.instance;
            e22.getMessage();
            return "";
        }
    }

    @Override
    public final void onIDVDataForKYC(RDNAIDVExecutor.RDNAIDVStatus status, int requestId, String challangeInfo, String kycResultJSON, boolean inProgress) {
        LogLevel logLevel = LogLevel.LOG_I;
        IdvCallDispatcher dispatcher = IdvCallDispatcher.instance;
        // The bridge result decides below whether progress reaches the application.
        RDNA.RDNAError errorInfo = RDNABridge.getInstance().setIdvDataForKyc(status.getError().getErrorCode(), requestId, status.getError().getErrorString(), status.getResponse());
        // Stored on the parent whatever the bridge reports.
        this.parent.inProgress = inProgress;
        // Progress JSON is forwarded only when it is non-blank and the bridge's short error code
        // is 0. For example, "  " trims to length 0 and is skipped.
        if (!(kycResultJSON == null || kycResultJSON.trim().length() <= 0 || errorInfo.getShortErrorCode() != 0)) {
            this.parent.context.owner.engine.idvCallbacks.onIDVKYCProgress(kycResultJSON);
        }
    }

    public final void onIDVPostLoginKYCError(RDNAIDVExecutor.RDNAIDVStatus status, int errorType, String errorMessage, String challangeType, String challangeInfo) {
        LogLevel logLevel = LogLevel.LOG_I;
        IdvCallDispatcher dispatcher = IdvCallDispatcher.instance;
        status.getResponse();
        // The request status is always a fixed 100/"Success"; the executor's error code and string
        // travel separately.
        RDNABridge.getInstance().sendKycResponse(errorType, status.getError().getErrorCode(), new RDNA.RDNARequestStatus(100, "Success"), challangeType, challangeInfo, errorMessage, status.getError().getErrorString());
    }

    @Override
    public final void onIDVPalmVerifyResponse(RDNAIDVExecutor.RDNAIDVStatus status, String challangeInfo) {
        LogLevel logLevel = LogLevel.LOG_I;
        IdvCallDispatcher dispatcher = IdvCallDispatcher.instance;
        // Whatever the error code, the palm verify response is sent with a fixed 100/"Success"
        // request status, the executor error code and the challenge info.
        if (status.getError().getErrorCode() == RDNAIDVExecutor.IDVCoreErrorID.IDV_ERROR_NONE.getError()) {
            RDNABridge.getInstance().sendPalmVerifyResponse(new RDNA.RDNARequestStatus(100, "Success"), status.getError().getErrorCode(), challangeInfo);
            return;
        }
        RDNABridge.getInstance().sendPalmVerifyResponse(new RDNA.RDNARequestStatus(100, "Success"), status.getError().getErrorCode(), challangeInfo);
    }

    @Override
    public final void onAdditionalDocumentScanResult(String challengeType, String challengeInfo, int requestId, RDNAIDVExecutor.RDNAIDVStatus status) {
        LogLevel logLevel = LogLevel.LOG_I;
        IdvCallDispatcher dispatcher = IdvCallDispatcher.instance;
        RDNA.RDNARequestStatus requestStatus = new RDNA.RDNARequestStatus(100, "Success");
        // On an error, the executor code is first mapped through WrapperImpl.updateRequestStatus
        // and its long error code is sent. This needs the bridge instance to be a WrapperImpl,
        // otherwise the cast throws.
        if (status.getError().getErrorCode() != RDNAIDVExecutor.IDVCoreErrorID.IDV_ERROR_NONE.getError()) {
            RDNA.RDNAError errorInfo = ((WrapperImpl) RDNABridge.getInstance()).updateRequestStatus(status.getError().getErrorCode(), "", "", "");
            RDNABridge.getInstance().sendAdditionalDocumentScanResponse(requestId, errorInfo.getLongErrorCode(), requestStatus, challengeType, challengeInfo);
            return;
        }
        // Success path: the raw executor code, equal to IDV_ERROR_NONE, is sent unchanged.
        RDNABridge.getInstance().sendAdditionalDocumentScanResponse(requestId, status.getError().getErrorCode(), requestStatus, challengeType, challengeInfo);
    }

    public final void onIDVBiometricOptInResponse(RDNAIDVExecutor.RDNAIDVStatus status) {
        // Error code 6 means the user cancelled the opt-in flow
        if (status.getError().getErrorCode() == 6) {
            RDNABridge.getInstance().setIdvBiometricOptInResponse(status.getError().getErrorCode(), "Biometric Opt-IN flow canceled by user.", status.getResponse());
        } else {
            // For every code other than 6, the executor's own error string is passed on.
            RDNABridge.getInstance().setIdvBiometricOptInResponse(status.getError().getErrorCode(), status.getError().getErrorString(), status.getResponse());
        }
        LogLevel logLevel = LogLevel.LOG_I;
        IdvCallDispatcher dispatcher = IdvCallDispatcher.instance;
    }
}
