/*
 * Turns callback events that arrive as positional Object arrays into host-app callbacks. With
 * WrapperImpl.initialized set, most handlers forward a JSON string to the session owner's engine
 * callbacks or idvCallbacks; otherwise they unpack typed fields and report an error code through
 * StatusNotifier or RDNABridge. One shared instance from getInstance holds the current
 * SdkInitState, which the handlers read for owner, context and threat settings. IDV results are
 * routed by status code or orchestration use case, either to IdvCallDispatcher for the next
 * capture step or to RDNABridge for a final answer. Other methods post authentication prompts to
 * the main thread, read per-user secrets, build device info, ship threat logs and relay IDV
 * confirmations to RDNAIDVExecutor.
 */
package com.norvirex.rdna;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Base64;
import android.util.Pair;
import android.widget.Toast;

import com.norvirex.rdnaidvsdk.RDNAIDVExecutor;

import java.lang.reflect.Array;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.security.ActionDialog;
import app.security.AuthLevel;
import app.security.DeviceInfoCollector;
import app.security.HealthCheckTask;
import app.security.HealthChecker;
import app.security.CryptoUtil;
import app.security.IdvErrorCode;
import app.security.LocationTracker;
import app.security.LogLevel;
import app.security.ScanStatus;
import app.security.SecureStore;
import app.security.StatusNotifier;

/**
 * There is one process-wide dispatcher. Its session field is replaced on every getInstance call,
 * so each handler works against whichever SdkInitState was passed most recently, not the one
 * current when the event was raised.
 */
public final class ResponseDispatcher {
    /**
     * Volatile is what makes the double-checked locking in getInstance correct: a thread that sees
     * a non-null reference outside the lock also sees a fully constructed object.
     */
    public static volatile ResponseDispatcher instance;
    /**
     * This is shared by all handlers and overwritten by each getInstance call. The handlers read
     * owner, context, threatConfig, eventQueue, appId and lock from it.
     */
    public SdkInitState session;
    /**
     * In this class the lock only guards getCachedValue. It keeps the fetch of threat logs and the
     * marking of them as sent from interleaving between two concurrent calls of that method.
     */
    public final Object lock = new Object();

    /**
     * Checks each argument against String, Integer, Object[] and challenge response, and reads the
     * matching fields. An Object[] is copied and rendered with Arrays.toString, and a challenge
     * response has its status code and message read. An argument of any other type, including
     * null, matches no branch. Nothing is returned or stored, so calling this has no effect on
     * state.
     */
    public static void logArguments(Object... args) {
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            if (arg instanceof String) {
                String text = (String) arg;
            } else if (arg instanceof Integer) {
                Integer number = (Integer) arg;
            } else if (arg instanceof Object[]) {
                Object[] arr = (Object[]) arg;
                // Copying with Object[].class turns a subtype array such as String[] into a plain
                // Object[] before rendering. The original array is not touched.
                Arrays.toString(Arrays.copyOf(arr, arr.length, Object[].class));
            } else if (arg instanceof RDNA.RDNAChallengeResponse) {
                RDNA.RDNAChallengeResponse r = (RDNA.RDNAChallengeResponse) arg;
                // Reading the code and message dereferences getStatus(), so any challenge response
                // passed here must carry a non-null status.
                r.getStatus().getStatusCode();
                r.getStatus().getStatusMessage();
            }
            LogLevel level = LogLevel.LOG_I;
        }
    }

    /**
     * Lazily creates the singleton with double-checked locking, then stores the given session on
     * it whether or not it already existed. Two callers with different sessions therefore race,
     * and the later write wins for every handler.
     */
    public static ResponseDispatcher getInstance(SdkInitState session) {
        // Copying the volatile field into a local means the common path, where the instance
        // already exists, costs one volatile read.
        ResponseDispatcher result = instance;
        if (result == null) {
            synchronized (ResponseDispatcher.class) {
                // The field is read again under the class monitor because another thread may have
                // created the instance between the first check and acquiring the lock; without
                // this, two instances could be built.
                result = instance;
                if (result == null) {
                    instance = result = new ResponseDispatcher();
                }
            }
        }

        // The session is set through the field rather than the local. Both point at the same
        // object, so it makes no difference which one is used.
        instance.session = session;
        return result;
    }

    /**
     * Shows the action dialog for a prompt config. The subtitle becomes the holder tag, retryCount
     * and opMode are copied. Any failure while preparing or showing is
     * caught, and no dialog appears.
     */
    public static void showBiometricDialog(Activity activity, BiometricPromptConfig config) {
        // app.security.ContextHolder is a different type from the ContextHolder used as
        // session.owner elsewhere in this class, so the name is fully qualified here.
        BiometricAuthManager manager = BiometricAuthManager.getInstance();
        app.security.ContextHolder contextHolder = new app.security.ContextHolder(activity);
        Boolean confirmationRequired = config.confirmationRequired;
        contextHolder.tag = (config.subtitle);
        contextHolder.retryCount = (config.retryCount);
        contextHolder.opMode = (config.opMode);
        ActionDialog actionDialog = new ActionDialog(contextHolder);
        // The true flag distinguishes this path from showPatternDialog, which builds the same
        // callback with false. Everything else is shared between the two.
        BiometricResultCallback resultCallback = new BiometricResultCallback(manager, true, config);

        try {
            // The receiver is registered and pendingRequest assigned before show(), so the
            // callback is already in place by the time the dialog can produce a result.
            actionDialog.binder.registerReceiver();
            actionDialog.pendingRequest = resultCallback;
            // Feature 1 is Window.FEATURE_NO_TITLE. Android accepts window features only before
            // the dialog's content is created, which show() triggers, so this call has to come
            // first.
            actionDialog.requestWindowFeature(1);
            actionDialog.show();
        } catch (Exception e) {
            LogLevel level = LogLevel.LOG_I;
            e.getMessage();
        }
    }

    /**
     * Layouts: in JSON mode args[0] is the payload for callbacks.getUser. Otherwise it is args[0]
     * user names (String[]), args[1] ref id, args[2] challenge response and args[3] Integer error
     * code. Only the error code is passed on. With no try block, a wrong-typed or missing argument
     * throws ClassCastException or ArrayIndexOutOfBoundsException to the caller.
     */
    public final void handleGetUser(Object... args) {
        LogLevel level = LogLevel.LOG_I;
        logArguments(args);
        // This static flag chooses the JSON-string delivery path. Every handler below that tests
        // it returns from inside the branch, so only one path ever runs per event.
        if (WrapperImpl.initialized) {
            ContextHolder owner = this.session.owner;
            String payload = (String) args[0];
            owner.engine.callbacks.getUser(payload);
            return;
        }
        String[] userNames = (String[]) args[0];
        String refId = (String) args[1];
        RDNA.RDNAChallengeResponse challengeRsp = (RDNA.RDNAChallengeResponse) args[2];
        // StatusNotifier receives just the integer error code and the owner. The typed fields
        // unpacked above do not reach it.
        StatusNotifier.notifyStatus(((Integer) args[3]).intValue(), this.session.owner);
    }

    /**
     * Typed layout: refId, challenge JSON, Integer status code, status message, Integer error
     * code. In JSON mode args[0] alone goes to onHandleCustomChallenge.
     */
    public final void handleCustomChallenge(Object... args) {
        LogLevel level = LogLevel.LOG_I;
        logArguments(args);
        if (WrapperImpl.initialized) {
            ContextHolder owner = this.session.owner;
            String payload = (String) args[0];
            owner.engine.callbacks.onHandleCustomChallenge(payload);
            return;
        }
        String refId = (String) args[0];
        String challengeJson = (String) args[1];
        int statusCode = ((Integer) args[2]).intValue();
        String statusMessage = (String) args[3];
        int errorCode = ((Integer) args[4]).intValue();
        ContextHolder owner = this.session.owner;
        // The request status is built from the code and message, but only errorCode is handed to
        // StatusNotifier.
        new RDNA.RDNARequestStatus(statusCode, statusMessage);
        StatusNotifier.notifyStatus(errorCode, owner);
    }

    /**
     * In JSON mode the payload is read and the method returns without calling any callback. In
     * typed mode args[0] is the ref id, args[1] a HashMap and args[2] the Integer error code
     * passed to StatusNotifier.
     */
    public final void handleMapResponse(Object... args) {
        LogLevel level = LogLevel.LOG_I;
        logArguments(args);
        if (WrapperImpl.initialized) {
            ContextHolder owner = this.session.owner;
            String payload = (String) args[0];
            return;
        }
        String refId = (String) args[0];
        HashMap map = (HashMap) args[1];
        StatusNotifier.notifyStatus(((Integer) args[2]).intValue(), this.session.owner);
    }

    /**
     * Handles an agent KYC result: args[0] ref id, args[1] payload JSON, args[2] challenge mode,
     * args[3] session id. The JSON payload is taken from args[1] here, not args[0] as in most
     * handlers. Any exception, including a bad cast, is swallowed by the outer catch, so a
     * malformed event produces no callback at all.
     */
    public final void handleAgentKycResponse(Object[] args) {
        try {
            String refId = (String) args[0];
            String payload = (String) args[1];
            Integer challengeMode = (Integer) args[2];
            String sessionId = (String) args[3];
            // Only the status-code slot of the parsed attempts result is used. Status 500 is
            // treated the same way in both modes, as a signal to resubmit the selfie.
            int statusCode = ((Integer) RdnaJsonCodec.parseIdvAttemptsLeft(args)[1]).intValue();
            if (WrapperImpl.initialized) {
                // Example: with status 500 the event never reaches the app; the activated-KYC
                // selfie is submitted again with the same args. Any other status forwards args[1]
                // to onIDVAgentKYCResponse.
                if (statusCode == 500) {
                    IdvCallDispatcher.getInstance(this.session).submitActivatedKycSelfie(args);
                    return;
                }
                this.session.owner.engine.idvCallbacks.onIDVAgentKYCResponse(payload);
                return;
            }
            if (statusCode == 500) {
                IdvCallDispatcher.getInstance(this.session).submitActivatedKycSelfie(args);
                return;
            }
            // The typed path reparses the whole args array into ref id, message, status code,
            // message text and error code. It then builds a request status and looks up the error
            // without delivering either.
            Object[] parsed = RdnaJsonCodec.parseIdvResponse(args);
            String message = (String) parsed[1];
            int requestStatusCode = ((Integer) parsed[2]).intValue();
            String statusMessage = (String) parsed[3];
            int errorCode = ((Integer) parsed[4]).intValue();
            ContextHolder owner = this.session.owner;
            new RDNA.RDNARequestStatus(requestStatusCode, statusMessage);
            RDNABridge.getInstance().lookupError(errorCode);
        } catch (Exception e) {
            LogLevel level = LogLevel.LOG_I;
        }
    }

    /**
     * In JSON mode args[0] is the response JSON and args[1] the ref id; in typed mode the order is
     * reversed and status, message and error sit at args[3..5]. Either way, a short error code of
     * 0 together with status 500 sends the response to the IDV executor to collect selfie data for
     * server biometric opt-in; every other outcome goes straight back to the app (JSON mode) or
     * stops (typed mode).
     */
    public final void handleBiometricOptInStatus(Object[] args) {
        try {
            LogLevel level = LogLevel.LOG_I;
            if (WrapperImpl.initialized) {
                String responseJson = (String) args[0];
                String refId = (String) args[1];
                // getJSONObject throws instead of returning null when a key is missing, so a
                // response without an "error" or "status" object ends in the outer catch and no
                // callback fires.
                JSONObject object = new JSONObject(responseJson);
                // optInt yields 0 for a missing shortErrorCode, so an error object without that
                // key counts as no error and processing carries on to the status check.
                int shortErrorCode = object.getJSONObject("error").optInt("shortErrorCode");
                JSONObject statusObject = object.getJSONObject("status");
                if (shortErrorCode != 0) {
                    ContextHolder owner = this.session.owner;
                    String payload = (String) args[0];
                    owner.engine.idvCallbacks.onIDVBiometricOptInStatus(payload);
                    return;
                }
                if (statusObject == null) {
                    ContextHolder owner = this.session.owner;
                    String payload = (String) args[0];
                    owner.engine.idvCallbacks.onIDVBiometricOptInStatus(payload);
                    return;
                }
                // Example: status 200 forwards the raw JSON to onIDVBiometricOptInStatus. Only 500
                // continues into the executor call below.
                if (statusObject.optInt("statusCode") != 500) {
                    ContextHolder owner = this.session.owner;
                    String payload = (String) args[0];
                    owner.engine.idvCallbacks.onIDVBiometricOptInStatus(payload);
                    return;
                }
                try {
                    // If the response has a non-blank "idvResponse" field, only that inner string
                    // is sent on; otherwise optString's fallback keeps the whole response.
                    // Example: {"idvResponse":"X"} becomes "X", while {"a":1} is passed unchanged.
                    // A parse failure here is caught and also leaves the original string.
                    if (responseJson != null && !responseJson.trim().equals("")) {
                        responseJson = new JSONObject(responseJson).optString("idvResponse", responseJson);
                    }
                } catch (JSONException e) {
                    LogLevel errorLevel = LogLevel.LOG_I;
                    e.getMessage();
                }
                IdvCallDispatcher handler = IdvCallDispatcher.getInstance(this.session);
                try {
                    // When the executor is unavailable nothing happens at all: no executor call
                    // and no callback to the app.
                    if (CryptoUtil.isExecutorAvailable()) {
                        IdvCallbackHandler callbacks = handler.createCallbacks();
                        RDNAIDVExecutor.RDNAIDVError idvError = RDNAIDVExecutor.getInstance()
                                .getIDVSelfieDataForServerBiometricOptInWithError(handler.context.context, responseJson, refId, callbacks);
                        // A non-NONE executor error is read and then dropped, and the method
                        // returns. The app receives no callback for it from this method.
                        if (idvError.getErrorCode() != RDNAIDVExecutor.IDVCoreErrorID.IDV_ERROR_NONE.getError()) {
                            idvError.getErrorCode();
                            idvError.getErrorString();
                            return;
                        }
                    }
                } catch (Exception e) {
                    LogLevel errorLevel = LogLevel.LOG_I;
                    e.getMessage();
                    return;
                }
            } else {
                // Typed layout: args[0] ref id, args[1] response JSON, args[2] unused, args[3]
                // status code, args[4] message, args[5] error code. Both checks below must pass
                // before the executor is involved.
                String refId = (String) args[0];
                String responseJson = (String) args[1];
                int statusCode = ((Integer) args[3]).intValue();
                String statusMessage = (String) args[4];
                int errorCode = ((Integer) args[5]).intValue();
                // The error code is mapped through RDNABridge, and its short code is what is
                // tested. Any non-zero short code ends processing before the status is examined.
                if (RDNABridge.getInstance().lookupError(errorCode).getShortErrorCode() != 0) {
                    ContextHolder owner = this.session.owner;
                    new RDNA.RDNARequestStatus(statusCode, statusMessage);
                    return;
                }
                if (statusCode != 500) {
                    ContextHolder owner = this.session.owner;
                    new RDNA.RDNARequestStatus(statusCode, statusMessage);
                    return;
                }
                IdvCallDispatcher handler = IdvCallDispatcher.getInstance(this.session);
                try {
                    if (CryptoUtil.isExecutorAvailable()) {
                        IdvCallbackHandler callbacks = handler.createCallbacks();
                        RDNAIDVExecutor.RDNAIDVError idvError = RDNAIDVExecutor.getInstance()
                                .getIDVSelfieDataForServerBiometricOptInWithError(handler.context.context, responseJson, refId, callbacks);
                        if (idvError.getErrorCode() != RDNAIDVExecutor.IDVCoreErrorID.IDV_ERROR_NONE.getError()) {
                            idvError.getErrorCode();
                            idvError.getErrorString();
                            return;
                        }
                    }
                } catch (Exception e) {
                    LogLevel errorLevel = LogLevel.LOG_I;
                    e.getMessage();
                    return;
                }
            }
        } catch (Exception e) {
            LogLevel level = LogLevel.LOG_I;
        }
    }

    /**
     * In JSON mode args[0] goes to onIDVCheckUserBiometricTemplateStatus. In typed mode args are
     * ref id, response, status code, message and error code; the status and looked-up error are
     * built, but nothing is sent to the app. All exceptions are swallowed.
     */
    public final void handleBiometricTemplateStatus(Object... args) {
        try {
            LogLevel level = LogLevel.LOG_I;
            logArguments(args);
            if (WrapperImpl.initialized) {
                ContextHolder owner = this.session.owner;
                String payload = (String) args[0];
                owner.engine.idvCallbacks.onIDVCheckUserBiometricTemplateStatus(payload);
                return;
            }
            String refId = (String) args[0];
            String responseJson = (String) args[1];
            int statusCode = ((Integer) args[2]).intValue();
            String statusMessage = (String) args[3];
            int errorCode = ((Integer) args[4]).intValue();
            ContextHolder owner = this.session.owner;
            new RDNA.RDNARequestStatus(statusCode, statusMessage);
            RDNABridge.getInstance().lookupError(errorCode);
        } catch (Exception e) {
            LogLevel level = LogLevel.LOG_I;
        }
    }

    /**
     * args[0] is the error code. Threat monitoring is shut down and the init state set to
     * INIT_FAILED before the app is told, so a callback that inspects the state already sees the
     * failure. In JSON mode the looked-up RDNAError is serialized into the payload, rather than
     * passing an incoming string through.
     */
    public final void handleInitializeError(Object... args) {
        LogLevel level = LogLevel.LOG_I;
        logArguments(args);
        int errorCode = ((Integer) args[0]).intValue();
        ThreatManager.init(this.session).shutdown();
        HashMap errorIds = WrapperImpl.errorsByCode;
        ((WrapperImpl) RDNABridge.getInstance()).updateInitProgress(null, null, null, RDNA.RDNAInitState.INIT_FAILED);
        if (WrapperImpl.initialized) {
            ContextHolder owner = this.session.owner;
            String payload = RdnaJsonCodec.serializeError(RDNABridge.getInstance().lookupError(errorCode));
            owner.engine.callbacks.onInitializeError(payload);
            return;
        }
        StatusNotifier.notifyStatus(errorCode, this.session.owner);
    }

    /**
     * Marks initialization COMPLETED unless the threat config is download-only, possibly starts
     * the background health check, then delivers args[0]: a JSON payload in JSON mode, or a
     * challenge response in typed mode that is unpacked but not forwarded.
     */
    public final void handleInitialized(Object... args) {
        LogLevel level = LogLevel.LOG_I;
        if (!this.session.threatConfig.downloadOnly) {
            HashMap errorIds = WrapperImpl.errorsByCode;
            ((WrapperImpl) RDNABridge.getInstance()).updateInitProgress(null, null, null, RDNA.RDNAInitState.COMPLETED);
        }
        logArguments(args);

        // Start the periodic health check when a scan category is enabled and async checks are allowed
        ThreatManager threatManager = ThreatManager.init(this.session);
        ThreatConfig tc = threatManager.session.threatConfig;
        // All three conditions must hold. At least one threat category must be on, the stateLock
        // flag must still be clear, and async checks must be allowed. Because the flag is set
        // after posting, a second initialized event does not post a second task.
        if ((tc.includeAppThreats || tc.includeSystemThreats || tc.includeNetworkThreats)
                && !threatManager.stateLock.enabled
                && tc.allowAsyncCheck
        ) {
            HealthChecker hc = HealthChecker.getInstance(threatManager.context);
            // HealthCheckTask takes its flags in network, system, app order, which is the reverse
            // of the order they are tested in above. Keep that order if the constructor call is
            // changed.
            hc.mainHandler.post(new HealthCheckTask(
                    hc, tc.includeNetworkThreats, tc.includeSystemThreats, tc.includeAppThreats));
            threatManager.stateLock.enabled = true;
        }

        if (WrapperImpl.initialized) {
            ContextHolder owner = this.session.owner;
            String payload = (String) args[0];
            owner.engine.callbacks.onInitialized(payload);
            return;
        }
        RDNA.RDNAChallengeResponse resp = (RDNA.RDNAChallengeResponse) args[0];
        ContextHolder owner = this.session.owner;
    }

    /**
     * JSON mode forwards args[0]. Typed layout: args[0] login id (nullable), args[1] status code
     * (nullable), args[2] message (nullable), args[3] error code. Only the error code reaches
     * StatusNotifier.
     */
    public final void handleLoginIdUpdateStatus(Object... args) {
        LogLevel level = LogLevel.LOG_I;
        logArguments(args);
        if (WrapperImpl.initialized) {
            ContextHolder owner = this.session.owner;
            String payload = (String) args[0];
            owner.engine.callbacks.onLoginIdUpdateStatus(payload);
            return;
        }
        Object loginIdValue = args[0];
        if (loginIdValue != null) {
            String loginId = (String) loginIdValue;
        }
        int errorCode = ((Integer) args[3]).intValue();
        ContextHolder owner = this.session.owner;
        Object statusValue = args[1];
        Object messageValue = args[2];
        Number statusCode;
        // A null status, or the value -1, becomes 0. Example: -1 gives 0, null gives 0, and 200
        // stays 200. The assignment inside the condition only runs when statusValue is non-null,
        // thanks to short-circuit evaluation.
        if (statusValue == null || (statusCode = (Integer) statusValue).intValue() == -1) {
            statusCode = 0;
        }
        // A null message becomes the empty string so the request status never carries null text.
        String message = messageValue != null ? (String) messageValue : "";
        new RDNA.RDNARequestStatus(statusCode.intValue(), message);
        StatusNotifier.notifyStatus(errorCode, owner);
    }

    /**
     * Layout: ref id, response JSON, Integer status code, status message, Integer error code. A
     * cast failure while unpacking returns quietly. After that, the event either goes to the IDV
     * executor as a recorded transaction or is routed by orchestration use case to an RDNABridge
     * response.
     */
    public final void handleTransactionRecorded(Object... args) {
        String refId;
        String response;
        Number statusCode;
        int errorCode;
        String useCase;
        String statusMessage;
        try {
            LogLevel level = LogLevel.LOG_I;
            refId = (String) args[0];
            response = (String) args[1];
            statusCode = (Integer) args[2];
            statusMessage = (String) args[3];
            errorCode = ((Integer) args[4]).intValue();
            useCase = "";
            // A null status message is replaced by "" before it is given to either the executor or
            // RDNARequestStatus.
            if (statusMessage == null) {
                statusMessage = "";
            }
        } catch (Exception e) {
            LogLevel level = LogLevel.LOG_I;
            return;
        }
        String auditTransactionId = "";
        try {
            try {
                // optString returns "" for a missing key, and a parse failure leaves the initial
                // "", so the non-empty check below treats both as "no audit id".
                auditTransactionId = new JSONObject(response).optString("idv_audit_transaction_id");
            } catch (JSONException e) {
            }
            // Example: {"idv_audit_transaction_id":"t1"} with error 0 and status 100 goes to the
            // executor and returns. The same response with status 200 falls through to use-case
            // routing. A null status code throws here and ends in the outer catch.
            if (auditTransactionId != null && !auditTransactionId.isEmpty() && errorCode == 0 && statusCode.intValue() == 100) {
                IdvCallDispatcher handler = IdvCallDispatcher.getInstance(this.session);
                int recordedStatusCode = statusCode.intValue();
                try {
                    // If the executor is unavailable the method returns without trying the
                    // use-case path, so an audited success is never reported through RDNABridge.
                    if (CryptoUtil.isExecutorAvailable()) {
                        RDNAIDVExecutor.getInstance()
                                .onTransactionRecordedResponse(handler.context.context, refId, response, recordedStatusCode, statusMessage, errorCode);
                        return;
                    }
                    return;
                } catch (Exception e) {
                    LogLevel level = LogLevel.LOG_I;
                    e.getMessage();
                    return;
                }
            }
            try {
                // A missing key or unparseable response leaves useCase as "", which matches no
                // case and returns at default.
                useCase = new JSONObject(response).optString("orchestration_use_case");
            } catch (JSONException e) {
            }
            RDNA.RDNAError error = RDNABridge.getInstance().lookupError(errorCode);
            RDNA.RDNARequestStatus status = new RDNA.RDNARequestStatus(statusCode.intValue(), statusMessage);
            switch (useCase) {
                // Document-scan-only results go back through sendAdditionalDocumentScanResponse
                // with the short error code and an empty response string.
                case "RDNA_IDV_POSTLOGIN_DOC_SCAN_ONLY": {
                    RDNABridge bridge = RDNABridge.getInstance();
                    int challengeMode = RDNA.RDNAChallengeOpMode.RDNA_IDV_API_DOCUMENT_SCAN.intValue;
                    int shortErrorCode = error.getShortErrorCode();
                    error.getErrorString();
                    bridge.sendAdditionalDocumentScanResponse(challengeMode, shortErrorCode, status, refId, "");
                    return;
                }
                case "RDNA_IDV_POSTLOGIN_KYC": {
                    RDNABridge.getInstance().sendActivatedCustomerKycResponse(refId,
                            RDNA.RDNAChallengeOpMode.RDNA_IDV_API_BIOMETRIC_AND_DOCUMENT_SCAN.intValue, status, error);
                    return;
                }
                case "RDNA_IDV_POSTLOGIN_AGENT_KYC": {
                    RDNABridge.getInstance().sendAgentKycResponse(refId, "",
                            RDNA.RDNAChallengeOpMode.RDNA_IDV_API_AGENT_BIOMETRIC_AND_DOCUMENT_SCAN.intValue,
                            status, error);
                    return;
                }
                default:
                    return;
            }
        } catch (Exception e) {
            LogLevel level = LogLevel.LOG_I;
        }
    }

    /**
     * JSON mode forwards args[0]. Typed layout: args[0] ref id, args[1] op-mode ordinal, args[2]
     * challenge response, args[3] Object[] of String[] rows, args[4] minimum count, args[5] error
     * code. There is no try block, so a bad ordinal or cast throws to the caller.
     */
    public final void handleSelectSecretQuestionAnswer(Object... args) {
        LogLevel level = LogLevel.LOG_I;
        logArguments(args);
        if (WrapperImpl.initialized) {
            ContextHolder owner = this.session.owner;
            String payload = (String) args[0];
            owner.engine.callbacks.onSelectSecretQuestionAnswer(payload);
            return;
        }
        int opModeIndex = ((Integer) args[1]).intValue();
        RDNA.RDNAChallengeResponse chlgRsp = (RDNA.RDNAChallengeResponse) args[2];
        int[] dimensions = new int[2];
        Object[] rawQuestions = (Object[]) args[3];
        dimensions[0] = rawQuestions.length;
        dimensions[1] = 0;
        // The reflective two-dimensional array is built only to take its length, which equals
        // rawQuestions.length. Example: three rows give an outer array of length 3, each slot
        // later filled with the row's own String[].
        String[][] questionsAndAnswers = new String[((String[][]) Array.newInstance(String.class, dimensions)).length][];
        int length = rawQuestions.length;
        int count = 0;
        for (int i = 0; i < length; i++) {
            // Each row is cast to String[]. An element of any other type throws
            // ClassCastException, and a null element is stored as null.
            questionsAndAnswers[count] = (String[]) rawQuestions[i];
            count++;
        }
        Integer minimumNoOfQnA = (Integer) args[4];
        int errorCode = ((Integer) args[5]).intValue();
        ContextHolder owner = this.session.owner;
        String refId = (String) args[0];
        // The ordinal indexes values() directly. A value outside the enum's range throws
        // ArrayIndexOutOfBoundsException before StatusNotifier is reached.
        RDNA.RDNAChallengeOpMode opMode = RDNA.RDNAChallengeOpMode.values()[opModeIndex];
        StatusNotifier.notifyStatus(errorCode, owner);
    }

    /**
     * Reads attemptsLeft and status.statusCode from the JSON in args[1]. While attempts remain and
     * the status is 500, the selfie is submitted again instead of reporting; otherwise the result
     * goes to the app (JSON mode) or is parsed and looked up (typed mode).
     */
    public final void handleServerBiometricAuthResult(Object[] args) {
        try {
            LogLevel level = LogLevel.LOG_I;
            Object[] parsed = new Object[2];
            try {
                JSONObject object = new JSONObject((String) args[1]);
                // optInt gives 0 when a key is absent. A parse failure, or a missing "status"
                // object, leaves a slot null, and the unboxing below then throws into the outer
                // catch, so nothing is reported.
                parsed[0] = object.optInt("attemptsLeft");
                parsed[1] = object.getJSONObject("status").optInt("statusCode");
            } catch (JSONException e) {
                LogLevel errorLevel = LogLevel.LOG_I;
                e.getMessage();
            }
            int attemptsLeft = ((Integer) parsed[0]).intValue();
            int statusCode = ((Integer) parsed[1]).intValue();
            if (WrapperImpl.initialized) {
                // Example: attemptsLeft 2 with status 500 retries via submitServerBiometricSelfie.
                // attemptsLeft 0 with status 500 sends the final result to
                // onIDVServerBiometricAuthenticationResult.
                if (attemptsLeft > 0 && statusCode == 500) {
                    IdvCallDispatcher.getInstance(this.session).submitServerBiometricSelfie(args);
                    return;
                }
                ContextHolder owner = this.session.owner;
                String payload = (String) args[1];
                owner.engine.idvCallbacks.onIDVServerBiometricAuthenticationResult(payload);
                return;
            }
            if (attemptsLeft > 0 && statusCode == 500) {
                IdvCallDispatcher.getInstance(this.session).submitServerBiometricSelfie(args);
                return;
            }
            Object[] response = RdnaJsonCodec.parseIdvResponse(args);
            String refId = (String) response[0];
            String payload = (String) response[1];
            int requestStatusCode = ((Integer) response[2]).intValue();
            String statusMessage = (String) response[3];
            int errorCode = ((Integer) response[4]).intValue();
            ContextHolder owner = this.session.owner;
            new RDNA.RDNARequestStatus(requestStatusCode, statusMessage);
            RDNABridge.getInstance().lookupError(errorCode);
        } catch (Exception e) {
            LogLevel level = LogLevel.LOG_I;
        }
    }

    /**
     * Copies a five-slot session description into the session's ScanStatus record: session id,
     * session-type code, user id, device UUID and agent id. A missing session id becomes "", and a
     * missing user, device or agent becomes "NA". An array shorter than five throws
     * ArrayIndexOutOfBoundsException.
     */
    public final void setSessionInfo(Object[] response) {
        ScanStatus scanStatusInstance = this.session.eventQueue;
        if (response[0] != null) {
            scanStatusInstance.sessionId = (String) response[0];
        } else {
            scanStatusInstance.sessionId = "";
        }


        // String.valueOf accepts either an Integer or a String code. Example: Integer 1 becomes
        // "1", which maps to APP_SESSION. Any other value, including null (rendered "null"),
        // leaves the previous sessionType in place.
        switch (String.valueOf(response[1])) {
            default:
                break;
            case "0":
                scanStatusInstance.sessionType = "PRE_INIT";
                break;
            case "1":
                scanStatusInstance.sessionType = "APP_SESSION";
                break;
            case "2":
                scanStatusInstance.sessionType = "USER_SESSION";
                break;
        }


        if (response[2] != null) {
            scanStatusInstance.userId = (String) response[2];
        } else {
            scanStatusInstance.userId = "NA";
        }


        if (response[3] != null) {
            scanStatusInstance.deviceUuid = (String) response[3];
        } else {
            scanStatusInstance.deviceUuid = "NA";
        }

        if (response[4] != null) {
            scanStatusInstance.agentId = (String) response[4];
        } else {
            scanStatusInstance.agentId = "NA";
        }

    }

    /**
     * JSON mode forwards args[0] to onTOTPGenerated. Typed layout: ref id, OTP, Integer expiry
     * seconds, error code; only the error code is passed on.
     */
    public final void handleTOTPGenerated(Object... args) {
        LogLevel level = LogLevel.LOG_I;
        logArguments(args);
        if (WrapperImpl.initialized) {
            ContextHolder owner = this.session.owner;
            String payload = (String) args[0];
            owner.engine.callbacks.onTOTPGenerated(payload);
            return;
        }
        String payloadRefId = (String) args[0];
        String payloadOtp = (String) args[1];
        Integer expSeconds = (Integer) args[2];
        StatusNotifier.notifyStatus(((Integer) args[3]).intValue(), this.session.owner);
    }

    public final void handleTOTPRegistrationStatus(Object... args) {
        LogLevel level = LogLevel.LOG_I;
        logArguments(args);
        // The error code sits at args[0] and is read before the mode check because both modes need
        // it. In JSON mode it is looked up and serialized, since no payload string arrives for
        // this event.
        int errorCode = ((Integer) args[0]).intValue();
        if (WrapperImpl.initialized) {
            ContextHolder owner = this.session.owner;
            String payload = RdnaJsonCodec.serializeError(RDNABridge.getInstance().lookupError(errorCode));
            owner.engine.callbacks.onTOTPRegistrationStatus(payload);
            return;
        }
        StatusNotifier.notifyStatus(errorCode, this.session.owner);
    }

    /**
     * Typed layout: message, ref id, status code, status message, error code. JSON mode forwards
     * args[0] to onUpdateCredentialResponse.
     */
    public final void handleUpdateCredentialResponse(Object... args) {
        LogLevel level = LogLevel.LOG_I;
        logArguments(args);
        if (WrapperImpl.initialized) {
            ContextHolder owner = this.session.owner;
            String payload = (String) args[0];
            owner.engine.callbacks.onUpdateCredentialResponse(payload);
            return;
        }
        String message = (String) args[0];
        String refId = (String) args[1];
        int statusCode = ((Integer) args[2]).intValue();
        String statusMessage = (String) args[3];
        int errorCode = ((Integer) args[4]).intValue();
        ContextHolder owner = this.session.owner;
        new RDNA.RDNARequestStatus(statusCode, statusMessage);
        StatusNotifier.notifyStatus(errorCode, owner);
    }

    /**
     * Does not log its arguments, unlike most handlers. Typed layout: user name, status code,
     * status message, error code.
     */
    public final void handleUserEnrollmentResponse(Object[] args) {
        LogLevel level = LogLevel.LOG_I;
        if (WrapperImpl.initialized) {
            ContextHolder owner = this.session.owner;
            String payload = (String) args[0];
            owner.engine.callbacks.onUserEnrollmentResponse(payload);
            return;
        }
        String userName = (String) args[0];
        int statusCode = ((Integer) args[1]).intValue();
        String statusMessage = (String) args[2];
        int errorCode = ((Integer) args[3]).intValue();
        ContextHolder owner = this.session.owner;
        new RDNA.RDNARequestStatus(statusCode, statusMessage);
        StatusNotifier.notifyStatus(errorCode, owner);
    }

    /**
     * Typed layout: ref id, challenge response, error code. Only the error code reaches
     * StatusNotifier.
     */
    public final void handleUserLoggedIn(Object... args) {
        LogLevel level = LogLevel.LOG_I;
        logArguments(args);
        if (WrapperImpl.initialized) {
            ContextHolder owner = this.session.owner;
            String payload = (String) args[0];
            owner.engine.callbacks.onUserLoggedIn(payload);
            return;
        }
        String refId = (String) args[0];
        RDNA.RDNAChallengeResponse chlgRsp = (RDNA.RDNAChallengeResponse) args[1];
        StatusNotifier.notifyStatus(((Integer) args[2]).intValue(), this.session.owner);
    }

    /**
     * Typed layout: challenge response, error code. In JSON mode args[0] goes to onUserLoggedOff.
     */
    public final void handleUserLoggedOff(Object... args) {
        LogLevel level = LogLevel.LOG_I;
        logArguments(args);
        if (WrapperImpl.initialized) {
            ContextHolder owner = this.session.owner;
            String payload = (String) args[0];
            owner.engine.callbacks.onUserLoggedOff(payload);
            return;
        }
        RDNA.RDNAChallengeResponse challengeRsp = (RDNA.RDNAChallengeResponse) args[0];
        StatusNotifier.notifyStatus(((Integer) args[1]).intValue(), this.session.owner);
    }

    /**
     * Looks up the secret stored under "userId:sessionId:mr". Example: user "u1" and session "s9"
     * give the key "u1:s9:mr". It uses checkStoredValue, which reads only from secure hardware
     * storage, so on a device without it this always returns null. A null id, a missing or empty
     * value, or any exception also yields null.
     */
    public final String getMrValue(String userId, String sessionId) {
        if (userId != null && sessionId != null) {
            try {
                Context context = this.session.context;
                LogLevel level = LogLevel.LOG_I;
                return (String) checkStoredValue(context, userId.concat(":").concat(sessionId).concat(":").concat("mr")).second;
            } catch (Exception e) {
                WrapperImpl.toErrorId(e);
                return null;
            }
        }
        return null;
    }

    /**
     * JSON mode forwards args[0] to activateUserOptions. The typed path unpacks ref id, String[]
     * options and a HashMap, then returns without notifying anyone.
     */
    public final void handleActivateUserOptions(Object... args) {
        LogLevel level = LogLevel.LOG_I;
        logArguments(args);
        if (WrapperImpl.initialized) {
            ContextHolder owner = this.session.owner;
            String payload = (String) args[0];
            owner.engine.callbacks.activateUserOptions(payload);
            return;
        }
        String refId = (String) args[0];
        String[] options = (String[]) args[1];
        HashMap map = (HashMap) args[2];
        ContextHolder owner = this.session.owner;
    }

    /**
     * Works out the status from args[1] JSON and the full field set from parseIdvResponse before
     * choosing a mode. Status 500 in either mode resubmits the activated-KYC selfie. Otherwise
     * JSON mode sends a message formatted from status code, long error code, ref id and text, and
     * typed mode only builds the status and looks up the error. Every exception is swallowed.
     */
    public final void handleActivatedCustomerKycResponse(Object[] args) {
        try {
            Integer challengeMode = (Integer) args[2];
            Object[] parsed = new Object[2];
            try {
                JSONObject object = new JSONObject((String) args[1]);
                parsed[0] = object.optInt("attemptsLeft");
                parsed[1] = object.getJSONObject("status").optInt("statusCode");
            } catch (JSONException e) {
                LogLevel level = LogLevel.LOG_I;
                e.getMessage();
            }
            // If args[1] could not be parsed, parsed[1] is null and unboxing throws into the outer
            // catch, so neither a retry nor a response happens.
            int statusCode = ((Integer) parsed[1]).intValue();
            Object[] response = RdnaJsonCodec.parseIdvResponse(args);
            String refId = (String) response[0];
            int requestStatusCode = ((Integer) response[2]).intValue();
            String statusMessage = (String) response[3];
            int errorCode = ((Integer) response[4]).intValue();
            // parseIdvResponse returns at least six slots here: ref id, payload, status code,
            // message, short error code and long error code. The JSON response uses the long code.
            int longErrorCode = ((Integer) response[5]).intValue();
            if (WrapperImpl.initialized) {
                if (statusCode == 500) {
                    IdvCallDispatcher.getInstance(this.session).submitActivatedKycSelfie(args);
                    return;
                }
                String json = RDNABridge.getInstance().getFormattedMessage(requestStatusCode, longErrorCode, refId, statusMessage);
                this.session.owner.engine.idvCallbacks.onIDVActivatedCustomerKYCResponse(json);
                return;
            }
            if (statusCode == 500) {
                IdvCallDispatcher.getInstance(this.session).submitActivatedKycSelfie(args);
                return;
            }
            String payload = (String) response[1];
            ContextHolder owner = this.session.owner;
            new RDNA.RDNARequestStatus(requestStatusCode, statusMessage);
            RDNABridge.getInstance().lookupError(errorCode);
        } catch (Exception e) {
            LogLevel level = LogLevel.LOG_I;
        }
    }

    /**
     * Typed layout has ten slots: ref id, step-up flow, workflow JSON, payload data, reason,
     * auth-level ordinal, authenticator-type ordinal, status code, message, error code. Both
     * ordinals index values() directly, so an out-of-range value throws before StatusNotifier
     * runs.
     */
    public final void handleAuthenticateUserAndSignData(Object[] args) {
        LogLevel level = LogLevel.LOG_I;
        logArguments(args);
        if (WrapperImpl.initialized) {
            ContextHolder owner = this.session.owner;
            String payload = (String) args[0];
            owner.engine.callbacks.onAuthenticateUserAndSignData(payload);
            return;
        }
        String refId = (String) args[0];
        int stepUpFlow = ((Integer) args[1]).intValue();
        String workFlowJson = (String) args[2];
        String payloadData = (String) args[3];
        String reason = (String) args[4];
        RDNA.RDNAAuthLevel authLevel = RDNA.RDNAAuthLevel.values()[((Integer) args[5]).intValue()];
        RDNA.RDNAAuthenticatorType authenticatorType = RDNA.RDNAAuthenticatorType.values()[((Integer) args[6]).intValue()];
        int statusCode = ((Integer) args[7]).intValue();
        String statusMessage = (String) args[8];
        int errorCode = ((Integer) args[9]).intValue();
        new RDNA.RDNADataSigningDetails(refId, stepUpFlow, workFlowJson, payloadData, reason, authLevel, authenticatorType);
        ContextHolder owner = this.session.owner;
        new RDNA.RDNARequestStatus(statusCode, statusMessage);
        StatusNotifier.notifyStatus(errorCode, owner);
    }

    /**
     * JSON mode forwards args[0]. Typed layout matches the opt-in status event: ref id,
     * orchestration JSON, an unused slot, status code, message, error code. The status and error
     * are built but not delivered, and all exceptions are swallowed.
     */
    public final void handleBiometricOptOutStatus(Object[] args) {
        try {
            LogLevel level = LogLevel.LOG_I;
            if (WrapperImpl.initialized) {
                ContextHolder owner = this.session.owner;
                String payload = (String) args[0];
                owner.engine.idvCallbacks.onIDVBiometricOptOutStatus(payload);
                return;
            }
            String refId = (String) args[0];
            String orchestrationResponseJson = (String) args[1];
            int statusCode = ((Integer) args[3]).intValue();
            String statusMessage = (String) args[4];
            int errorCode = ((Integer) args[5]).intValue();
            ContextHolder owner = this.session.owner;
            new RDNA.RDNARequestStatus(statusCode, statusMessage);
            RDNABridge.getInstance().lookupError(errorCode);
        } catch (Exception e) {
            LogLevel level = LogLevel.LOG_I;
        }
    }

    public final Object invokeSdkCall(Object... args) {
        // args[0]: String[] allowedAuthTypes
        // args[1]: int authTypes
        // args[2]: int ldaCapabilities
        logArguments(args);
        Object[] rawAuthTypes = (Object[]) args[0];
        // Copying into String[] throws ArrayStoreException if any element is not a String, and
        // nothing here catches that.
        String[] allowedAuthTypes = Arrays.copyOf(rawAuthTypes, rawAuthTypes.length, String[].class);
        int authTypes = ((Integer) args[1]).intValue();
        int ldaCapabilities = ((Integer) args[2]).intValue();

        LogLevel level = LogLevel.LOG_I;
        BiometricAuthManager.getInstance();
        // The supported LDA options are computed twice with the same inputs. The first result is
        // only rendered to a string; the second is what the caller receives.
        Arrays.toString(BiometricAuthManager.getSupportedLdaOptions(allowedAuthTypes, authTypes, ldaCapabilities, session.context));
        BiometricAuthManager.getInstance();
        return BiometricAuthManager.getSupportedLdaOptions(allowedAuthTypes, authTypes, ldaCapabilities, session.context);
    }

    /**
     * Typed layout: ref id, String[] of credential challenges, error code. JSON mode forwards
     * args[0] to onCredentialsAvailableForUpdate.
     */
    public final void handleCredentialsAvailableForUpdate(Object... args) {
        LogLevel level = LogLevel.LOG_I;
        logArguments(args);
        if (WrapperImpl.initialized) {
            ContextHolder owner = this.session.owner;
            String payload = (String) args[0];
            owner.engine.callbacks.onCredentialsAvailableForUpdate(payload);
            return;
        }
        String payloadRefId = (String) args[0];
        String[] listGetCredChlg = (String[]) args[1];
        StatusNotifier.notifyStatus(((Integer) args[2]).intValue(), this.session.owner);
    }

    /**
     * In this event the error code comes before the status: args[3] is the error code, args[4] the
     * status code and args[5] the message. args[2] is an LDA capability ordinal.
     */
    public final void handleDeviceAuthManagementStatus(Object... args) {
        LogLevel level = LogLevel.LOG_I;
        logArguments(args);
        if (WrapperImpl.initialized) {
            ContextHolder owner = this.session.owner;
            String payload = (String) args[0];
            owner.engine.callbacks.onDeviceAuthManagementStatus(payload);
            return;
        }
        String refId = (String) args[0];
        Integer opMode = (Integer) args[1];
        RDNA.RDNALDACapabilities capabilities = RDNA.RDNALDACapabilities.values()[((Integer) args[2]).intValue()];
        int errorCode = ((Integer) args[3]).intValue();
        int statusCode = ((Integer) args[4]).intValue();
        String statusMessage = (String) args[5];
        ContextHolder owner = this.session.owner;
        new RDNA.RDNARequestStatus(statusCode, statusMessage);
        StatusNotifier.notifyStatus(errorCode, owner);
    }

    /**
     * Routes an IDV workflow result by its use case in args[3]. args are ref id, response JSON,
     * challenge mode, use case and session id, plus agent data at args[5] for agent KYC. For most
     * cases success means a non-empty session id, a short error of RDNA_ERR_NONE and, for several,
     * status 100; success moves to the next IdvCallDispatcher step, and failure reports back. A
     * null useCase, or any exception, ends in the outer catch.
     */
    public final void handleIdvWorkflowResult(Object[] args) {
        try {
            LogLevel level = LogLevel.LOG_I;
            String refId = (String) args[0];
            String response = (String) args[1];
            int challengeMode = ((Integer) args[2]).intValue();
            String useCase = (String) args[3];
            String sessionId = (String) args[4];
            String notificationUuid = null;
            RDNA.RDNAError error;
            try {
                JSONObject errorObject = new JSONObject(response).getJSONObject("error");
                int shortErrorCode = errorObject.optInt("shortErrorCode");
                int longErrorCode = errorObject.optInt("longErrorCode");
                String errorString = errorObject.optString("errorString");
                // RDNAError takes the long code first, then the short code, then the text. If the
                // response has no "error" object, error stays null, and the first case that
                // dereferences it throws into the outer catch, so no response is sent.
                error = new RDNA.RDNAError(longErrorCode, shortErrorCode, errorString);
            } catch (Exception e) {
                LogLevel errorLevel = LogLevel.LOG_I;
                e.getMessage();
                error = null;
            }
            RDNA.RDNARequestStatus status;
            try {
                JSONObject statusObject = new JSONObject(response).getJSONObject("status");
                int statusCode = statusObject.optInt("statusCode");
                String statusMessage = statusObject.optString("statusMessage");
                // A missing "status" object leaves status null in the same way. The KYC and
                // agent-KYC success checks do not read status, but their failure paths pass it on
                // as null.
                status = new RDNA.RDNARequestStatus(statusCode, statusMessage);
            } catch (Exception e) {
                LogLevel errorLevel = LogLevel.LOG_I;
                e.getMessage();
                status = null;
            }
            switch (useCase) {
                case "RDNA_IDV_POSTLOGIN_DOC_SCAN_ONLY": {
                    // Example: session "s1", short error 0 and status 100 start the additional
                    // document scan. An empty session id instead returns the long error code and
                    // the full response through sendAdditionalDocumentScanResponse.
                    if (sessionId != null && !sessionId.isEmpty()
                            && error.getShortErrorCode() == RDNA.RDNAErrorID.RDNA_ERR_NONE.intValue
                            && status.getStatusCode() == 100) {
                        IdvCallDispatcher.getInstance(this.session).initiateAdditionalDocumentScan(challengeMode, refId, response, useCase, sessionId);
                        return;
                    }
                    RDNABridge bridge = RDNABridge.getInstance();
                    int longErrorCode = error.getLongErrorCode();
                    error.getErrorString();
                    bridge.sendAdditionalDocumentScanResponse(challengeMode, longErrorCode, status, refId, response);
                    return;
                }
                case "RDNA_IDV_POSTLOGIN_KYC": {
                    // Activated-customer KYC does not require status 100; a clean error and a
                    // session id are enough to perform the KYC step.
                    if (sessionId != null && !sessionId.isEmpty()
                            && error.getShortErrorCode() == RDNA.RDNAErrorID.RDNA_ERR_NONE.intValue) {
                        IdvCallDispatcher.getInstance(this.session).performActivatedCustomerKyc(challengeMode, refId, response, useCase, sessionId);
                        return;
                    }
                    RDNABridge.getInstance().sendActivatedCustomerKycResponse(refId,
                            RDNA.RDNAChallengeOpMode.RDNA_IDV_API_BIOMETRIC_AND_DOCUMENT_SCAN.intValue, status, error);
                    return;
                }
                case "RDNA_IDV_POSTLOGIN_AGENT_KYC": {
                    // Agent data comes from args[5], so this use case needs a sixth argument. A
                    // shorter array throws into the outer catch.
                    String agentData = (String) args[5];
                    if (sessionId != null && !sessionId.isEmpty()
                            && error.getShortErrorCode() == RDNA.RDNAErrorID.RDNA_ERR_NONE.intValue) {
                        IdvCallDispatcher.getInstance(this.session).performAgentBasedKyc(challengeMode, refId, response, useCase, sessionId, agentData);
                        return;
                    }
                    RDNABridge.getInstance().sendAgentKycResponse(refId, agentData,
                            RDNA.RDNAChallengeOpMode.RDNA_IDV_API_AGENT_BIOMETRIC_AND_DOCUMENT_SCAN.intValue, status, error);
                    return;
                }
                case "RDNA_IDV_POSTLOGIN_OPTIN": {
                    if (sessionId != null && !sessionId.isEmpty()
                            && error.getShortErrorCode() == RDNA.RDNAErrorID.RDNA_ERR_NONE.intValue
                            && status.getStatusCode() == 100) {
                        IdvCallDispatcher.getInstance(this.session).submitServerBiometricOptIn(refId, response, useCase, sessionId);
                        return;
                    }
                    // On failure, JSON mode sends a formatted status to onIDVBiometricOptInStatus.
                    // Typed mode returns without any callback.
                    if (WrapperImpl.initialized) {
                        RDNABridge bridge = RDNABridge.getInstance();
                        int statusCode = status.getStatusCode();
                        String statusMessage = status.getStatusMessage();
                        String json = bridge.getFormattedMessage(statusCode, error.getLongErrorCode(), refId, statusMessage);
                        this.session.owner.engine.idvCallbacks.onIDVBiometricOptInStatus(json);
                        return;
                    }
                    ContextHolder owner = this.session.owner;
                    return;
                }
                case "RDNA_IDV_POSTLOGIN_OPTOUT": {
                    if (sessionId != null && !sessionId.isEmpty()
                            && error.getShortErrorCode() == RDNA.RDNAErrorID.RDNA_ERR_NONE.intValue
                            && status.getStatusCode() == 100) {
                        HashMap errorIds = WrapperImpl.errorsByCode;
                        ((WrapperImpl) RDNABridge.getInstance()).optOutIdvBiometric();
                        return;
                    }
                    if (WrapperImpl.initialized) {
                        RDNABridge bridge = RDNABridge.getInstance();
                        int statusCode = status.getStatusCode();
                        String statusMessage = status.getStatusMessage();
                        String json = bridge.getFormattedMessage(statusCode, error.getLongErrorCode(), refId, statusMessage);
                        this.session.owner.engine.idvCallbacks.onIDVBiometricOptOutStatus(json);
                        return;
                    }
                    ContextHolder owner = this.session.owner;
                    return;
                }
                case "RDNA_IDV_POSTLOGIN_TEMPLATE_CHECK": {
                    if (sessionId != null && !sessionId.isEmpty()
                            && error.getShortErrorCode() == RDNA.RDNAErrorID.RDNA_ERR_NONE.intValue
                            && status.getStatusCode() == 100) {
                        HashMap errorIds = WrapperImpl.errorsByCode;
                        ((WrapperImpl) RDNABridge.getInstance()).checkIdvUserBiometricTemplateStatus();
                        return;
                    }
                    if (WrapperImpl.initialized) {
                        RDNABridge bridge = RDNABridge.getInstance();
                        int statusCode = status.getStatusCode();
                        String statusMessage = status.getStatusMessage();
                        String json = bridge.getFormattedMessage(statusCode, error.getLongErrorCode(), refId, statusMessage);
                        this.session.owner.engine.idvCallbacks.onIDVCheckUserBiometricTemplateStatus(json);
                        return;
                    }
                    ContextHolder owner = this.session.owner;
                    return;
                }
                case "RDNA_IDV_POSTLOGIN_IDV_SELFIE_BIOMETRIC": {
                    if (sessionId != null && !sessionId.isEmpty()
                            && error.getShortErrorCode() == RDNA.RDNAErrorID.RDNA_ERR_NONE.intValue
                            && status.getStatusCode() == 100) {
                        String data;
                        try {
                            // The "data" field is passed on as a string. A response that cannot be
                            // parsed gives "" instead.
                            data = new JSONObject(response).optString("data");
                        } catch (Exception e) {
                            LogLevel errorLevel = LogLevel.LOG_I;
                            e.getMessage();
                            data = "";
                        }
                        int dataChallengeMode;
                        try {
                            JSONObject object = new JSONObject(response);
                            // challengeMode is read from the JSON inside "data". Example: data
                            // "{\"challengeMode\":7}" gives 7, data without that key gives 0 via
                            // optInt, and data that is not JSON (including "") gives -1.
                            dataChallengeMode = new JSONObject(object.optString("data")).optInt("challengeMode");
                        } catch (Exception e) {
                            LogLevel errorLevel = LogLevel.LOG_I;
                            e.getMessage();
                            dataChallengeMode = -1;
                        }
                        IdvCallDispatcher.getInstance(this.session).authenticateSelfieWithAttempts(dataChallengeMode, refId, data, useCase, sessionId);
                        return;
                    }
                    if (WrapperImpl.initialized) {
                        RDNABridge bridge = RDNABridge.getInstance();
                        int statusCode = status.getStatusCode();
                        String statusMessage = status.getStatusMessage();
                        String json = bridge.getFormattedMessage(statusCode, error.getLongErrorCode(), refId, statusMessage);
                        this.session.owner.engine.idvCallbacks.onIDVServerBiometricAuthenticationResult(json);
                        return;
                    }
                    ContextHolder owner = this.session.owner;
                    return;
                }
                case "RDNA_IDV_POSTLOGIN_IDV_STEPUP_AUTH": {
                    if (sessionId != null && !sessionId.isEmpty()
                            && error.getShortErrorCode() == RDNA.RDNAErrorID.RDNA_ERR_NONE.intValue
                            && status.getStatusCode() == 100) {
                        String data;
                        try {
                            data = new JSONObject(response).optString("data");
                        } catch (Exception e) {
                            LogLevel errorLevel = LogLevel.LOG_I;
                            e.getMessage();
                            data = "";
                        }
                        int dataChallengeMode;
                        try {
                            JSONObject object = new JSONObject(response);
                            dataChallengeMode = new JSONObject(object.optString("data")).optInt("challengeMode");
                        } catch (Exception e) {
                            LogLevel errorLevel = LogLevel.LOG_I;
                            e.getMessage();
                            dataChallengeMode = -1;
                        }
                        IdvCallDispatcher.getInstance(this.session).authenticateSelfieWithAttempts(dataChallengeMode, refId, data, useCase, sessionId);
                        return;
                    }
                    if (WrapperImpl.initialized) {
                        RDNABridge bridge = RDNABridge.getInstance();
                        int statusCode = status.getStatusCode();
                        String statusMessage = status.getStatusMessage();
                        String json = bridge.getFormattedMessage(statusCode, error.getLongErrorCode(), refId, statusMessage);
                        // Step-up authentication failures go to onUpdateNotification, not to an
                        // IDV callback, which differs from the selfie case above.
                        this.session.owner.engine.callbacks.onUpdateNotification(json);
                        return;
                    }
                    // Typed mode builds a status-update notification from the mapped status code,
                    // the session and its lock object, the short error code and the notification
                    // UUID. That object is then dropped.
                    RDNA.RDNAResponseStatusCode code = ResponseStatusMapper.toStatusCode(status.getStatusCode());
                    RDNA.RDNAResponseStatus responseStatus = new RDNA.RDNAResponseStatus(status.getStatusMessage(), code);
                    SdkInitState currentSession = this.session;
                    Object callbackContext = currentSession.lock;
                    int shortErrorCode = error.getShortErrorCode();
                    RDNA.RDNAMethodID methodId = RDNA.RDNAMethodID.RDNA_METH_UPDATE_NOTIFICATION;
                    try {
                        // optString gives "" for a missing UUID. notificationUuid stays null only
                        // if the response cannot be parsed.
                        notificationUuid = new JSONObject(response).optString("notification_uuid");
                    } catch (JSONException e) {
                    }
                    new RDNA.RDNAStatusUpdateNotification(currentSession, callbackContext, shortErrorCode, methodId,
                            responseStatus, notificationUuid, error);
                    ContextHolder owner = this.session.owner;
                    return;
                }
                // This case has no success check. It always extracts data and challenge mode the
                // same way and starts selfie authentication, even when the error or status
                // indicates failure.
                case "RDNA_IDV_POSTLOGIN_STEP_UP_AUTH_AND_SIGN_DATA": {
                    String data;
                    try {
                        data = new JSONObject(response).optString("data");
                    } catch (Exception e) {
                        LogLevel errorLevel = LogLevel.LOG_I;
                        e.getMessage();
                        data = "";
                    }
                    int dataChallengeMode;
                    try {
                        JSONObject object = new JSONObject(response);
                        dataChallengeMode = new JSONObject(object.optString("data")).optInt("challengeMode");
                    } catch (Exception e) {
                        LogLevel errorLevel = LogLevel.LOG_I;
                        e.getMessage();
                        dataChallengeMode = -1;
                    }
                    IdvCallDispatcher.getInstance(this.session).authenticateSelfieWithAttempts(dataChallengeMode, refId, data, useCase, sessionId);
                    return;
                }
                default:
                    return;
            }
        } catch (Exception e) {
            LogLevel level = LogLevel.LOG_I;
        }
    }

    /**
     * Typed layout: Integer status code, status message, error code. The payload begins with the
     * status code here, not a ref id.
     */
    public final void handleForgotLoginIdStatus(Object... args) {
        LogLevel level = LogLevel.LOG_I;
        logArguments(args);
        if (WrapperImpl.initialized) {
            ContextHolder owner = this.session.owner;
            String payload = (String) args[0];
            owner.engine.callbacks.onForgotLoginIDStatus(payload);
            return;
        }
        int payloadStatusCode = ((Integer) args[0]).intValue();
        String payloadStatusMsg = (String) args[1];
        int errorCode = ((Integer) args[2]).intValue();
        ContextHolder owner = this.session.owner;
        new RDNA.RDNARequestStatus(payloadStatusCode, payloadStatusMsg);
        StatusNotifier.notifyStatus(errorCode, owner);
    }

    /**
     * Typed layout: ref id, value, attempts left, challenge response, error code. Only the error
     * code reaches StatusNotifier.
     */
    public final void handleGetActivationCode(Object... args) {
        LogLevel level = LogLevel.LOG_I;
        logArguments(args);
        if (WrapperImpl.initialized) {
            ContextHolder owner = this.session.owner;
            String payload = (String) args[0];
            owner.engine.callbacks.getActivationCode(payload);
            return;
        }
        String payloadRefId = (String) args[0];
        String payloadValue = (String) args[1];
        Integer attemptsLeft = (Integer) args[2];
        RDNA.RDNAChallengeResponse challengeRsp = (RDNA.RDNAChallengeResponse) args[3];
        StatusNotifier.notifyStatus(((Integer) args[4]).intValue(), this.session.owner);
    }

    /**
     * Typed layout: ref id, device name, challenge response, error code.
     */
    public final void handleGetDeviceName(Object... args) {
        LogLevel level = LogLevel.LOG_I;
        logArguments(args);
        if (WrapperImpl.initialized) {
            ContextHolder owner = this.session.owner;
            String payload = (String) args[0];
            owner.engine.callbacks.getDeviceName(payload);
            return;
        }
        String payloadRefId = (String) args[0];
        String payloadDeviceName = (String) args[1];
        RDNA.RDNAChallengeResponse challengeRsp = (RDNA.RDNAChallengeResponse) args[2];
        StatusNotifier.notifyStatus(((Integer) args[3]).intValue(), this.session.owner);
    }

    /**
     * Typed layout: ref id, hash, attempts left, challenge response, error code.
     */
    public final void handleGetEmailOTP(Object... args) {
        LogLevel level = LogLevel.LOG_I;
        logArguments(args);
        if (WrapperImpl.initialized) {
            ContextHolder owner = this.session.owner;
            String payload = (String) args[0];
            owner.engine.callbacks.getEmailOTP(payload);
            return;
        }
        String payloadRefId = (String) args[0];
        String payloadHash = (String) args[1];
        Integer attemptsLeft = (Integer) args[2];
        RDNA.RDNAChallengeResponse challengeRsp = (RDNA.RDNAChallengeResponse) args[3];
        StatusNotifier.notifyStatus(((Integer) args[4]).intValue(), this.session.owner);
    }

    /**
     * Resumes an IDV workflow with a document scan. The two identifiers are derived from the ref
     * id alone by parseChallengeAuditInfo, and a result shorter than two entries throws into the
     * catch, which abandons the resume silently.
     */
    public final void handleIdvWorkflowResume(Object... args) {
        try {
            LogLevel level = LogLevel.LOG_I;
            logArguments(args);
            String refId = (String) args[0];
            String response = (String) args[1];
            int challengeMode = ((Integer) args[2]).intValue();
            String[] identifiers = RdnaJsonCodec.parseChallengeAuditInfo(refId);
            IdvCallDispatcher.getInstance(this.session).requestDocumentScan(challengeMode, refId, response, identifiers[0], identifiers[1]);
        } catch (Exception e) {
            LogLevel level = LogLevel.LOG_I;
        }
    }

    /**
     * Starts an IDV workflow by asking IdvCallDispatcher for a selfie with the given mode, ref id
     * and response. Casting failures are swallowed.
     */
    public final void handleIdvWorkflowStart(Object[] args) {
        try {
            LogLevel level = LogLevel.LOG_I;
            logArguments(args);
            String refId = (String) args[0];
            String response = (String) args[1];
            int challengeMode = ((Integer) args[2]).intValue();
            IdvCallDispatcher.getInstance(this.session).requestSelfie(challengeMode, refId, response);
        } catch (Exception e) {
            LogLevel level = LogLevel.LOG_I;
        }
    }

    /**
     * Ten-slot layout: subtitle, op-mode ordinal, capability ordinal, policy ordinal, auth-level
     * ordinal, retry limit, HashMap, attempts, error message, result code. It builds a prompt
     * config and posts the matching prompt to the main thread: the biometric prompt for
     * fingerprint or device LDA, the pattern dialog for pattern. Other capabilities get no prompt.
     * No try block guards the casts or ordinals.
     */
    public final void handleLdaVerification(Object... args) {
        LogLevel level = LogLevel.LOG_I;
        boolean confirmationRequired = false;
        String subtitle = (String) args[0];
        // confirmationRequired is true only when the op-mode ordinal is 0. Every other mode leaves
        // it false.
        if (((Integer) args[1]).intValue() == 0) {
            confirmationRequired = true;
        }
        int opModeIndex = ((Integer) args[1]).intValue();
        int capabilityIndex = ((Integer) args[2]).intValue();
        int policyIndex = ((Integer) args[3]).intValue();
        int authLevelIndex = ((Integer) args[4]).intValue();
        int retryLimit = ((Integer) args[5]).intValue();
        HashMap map = (HashMap) args[6];
        int attempts = ((Integer) args[7]).intValue();
        String errMsg = (String) args[8];
        int resultCode = ((Integer) args[9]).intValue();
        RDNA.RDNALDACapabilities ldaCapabilities = RDNA.RDNALDACapabilities.values()[capabilityIndex];
        RDNA.RDNAChallengeOpMode opMode = RDNA.RDNAChallengeOpMode.values()[opModeIndex];
        RDNA.RDNAChallengeLDAPolicy ldaPolicy = RDNA.RDNAChallengeLDAPolicy.values()[policyIndex];
        AuthLevel authenticator = AuthLevel.values()[authLevelIndex];

        // buildLdaPrompt returns the prompt text first and a Boolean second. A false second value
        // blanks the subtitle, and a null one throws NullPointerException on unboxing.
        Pair dialogValue = LdaPromptBuilder.buildLdaPrompt(opMode, ldaCapabilities, map);
        String authenticationTitle = (String) dialogValue.first;
        Objects.toString(dialogValue.second);
        String authenticationPrompt = (String) dialogValue.first;
        if (!(Boolean) dialogValue.second) {
            subtitle = "";
        }
        RDNA.RDNAChallengeAuthType isFallback = RDNA.RDNAChallengeAuthType.RDNA_PASS_AUTH_TYPE_NONE;
        // Device LDA is tagged RDNA_REL_ID_PASSWORDLESS as its auth type; every other capability
        // keeps RDNA_PASS_AUTH_TYPE_NONE.
        if (RDNA.RDNALDACapabilities.RDNA_DEVICE_LDA == RDNA.RDNALDACapabilities.values()[capabilityIndex]) {
            isFallback = RDNA.RDNAChallengeAuthType.RDNA_REL_ID_PASSWORDLESS;
        }
        Objects.toString(opMode);
        Objects.toString(isFallback);
        Objects.toString(ldaPolicy);
        Objects.toString(authenticator);
        Objects.toString(map);

        BiometricPromptConfig config = new BiometricPromptConfig();
        config.confirmationRequired = confirmationRequired;
        config.subtitle = subtitle;
        config.retryCount = retryLimit;
        // The dialog code copies opMode into the holder's opMode.
        config.opMode = opModeIndex;
        config.title = authenticationPrompt;
        config.description = "";
        config.cancelButtonText = "Cancel";
        config.ldaCapabilities = ldaCapabilities;
        config.authType = isFallback;
        config.ldaPolicy = ldaPolicy;
        config.authenticator = authenticator;

        // The activity is fetched on the calling thread and captured by the posted lambdas, so the
        // prompt is shown on whichever activity was current at this moment.
        Activity activity = this.session.owner.engine.callbacks.getCurrentActivity();

        switch (ldaCapabilities) {
            case RDNA_LDA_FINGERPRINT:
            case RDNA_DEVICE_LDA: {
                HashMap errorIds = WrapperImpl.errorsByCode;
                ((WrapperImpl) RDNABridge.getInstance()).mainHandler.post(() -> BiometricAuthManager.getInstance().authenticate(activity, config, false));
                break;
            }

            case RDNA_LDA_PATTERN: {
                HashMap errorIds = WrapperImpl.errorsByCode;
                ((WrapperImpl) RDNABridge.getInstance()).mainHandler.post(() -> showPatternDialog(resultCode, attempts, errMsg, activity, config));
                return;
            }

            default:
                break;
        }
    }

    /**
     * Typed layout: ref id, op-mode ordinal, attempts left, challenge response, error code. An
     * out-of-range ordinal throws before StatusNotifier.
     */
    public final void handleGetPassword(Object... args) {
        LogLevel level = LogLevel.LOG_I;
        logArguments(args);
        if (WrapperImpl.initialized) {
            ContextHolder owner = this.session.owner;
            String payload = (String) args[0];
            owner.engine.callbacks.getPassword(payload);
            return;
        }
        String payloadRefId = (String) args[0];
        int opModeIndex = ((Integer) args[1]).intValue();
        Integer attemptsLeft = (Integer) args[2];
        RDNA.RDNAChallengeResponse chlgRsp = (RDNA.RDNAChallengeResponse) args[3];
        int errorCode = ((Integer) args[4]).intValue();
        ContextHolder owner = this.session.owner;
        RDNA.RDNAChallengeOpMode opMode = RDNA.RDNAChallengeOpMode.values()[opModeIndex];
        StatusNotifier.notifyStatus(errorCode, owner);
    }

    /**
     * Typed layout: ref id, hash, attempts left, challenge response, error code.
     */
    public final void handleGetSMSOTP(Object... args) {
        LogLevel level = LogLevel.LOG_I;
        logArguments(args);
        if (WrapperImpl.initialized) {
            ContextHolder owner = this.session.owner;
            String payload = (String) args[0];
            owner.engine.callbacks.getSMSOTP(payload);
            return;
        }
        String payloadRefId = (String) args[0];
        String payloadHash = (String) args[1];
        Integer attemptsLeft = (Integer) args[2];
        RDNA.RDNAChallengeResponse challengeRsp = (RDNA.RDNAChallengeResponse) args[3];
        StatusNotifier.notifyStatus(((Integer) args[4]).intValue(), this.session.owner);
    }

    /**
     * Typed layout: ref id, op-mode ordinal, challenge response, secret question-answer object,
     * attempts left, error code.
     */
    public final void handleGetSecretAnswer(Object... args) {
        LogLevel level = LogLevel.LOG_I;
        logArguments(args);
        if (WrapperImpl.initialized) {
            ContextHolder owner = this.session.owner;
            String payload = (String) args[0];
            owner.engine.callbacks.getSecretAnswer(payload);
            return;
        }
        int opModeIndex = ((Integer) args[1]).intValue();
        RDNA.RDNAChallengeResponse chlgRsp = (RDNA.RDNAChallengeResponse) args[2];
        RDNA.RDNASecretQuestionAnswer payloadQnA = (RDNA.RDNASecretQuestionAnswer) args[3];
        Integer attemptsLeft = (Integer) args[4];
        int errorCode = ((Integer) args[5]).intValue();
        ContextHolder owner = this.session.owner;
        String payloadRefId = (String) args[0];
        RDNA.RDNAChallengeOpMode opMode = RDNA.RDNAChallengeOpMode.values()[opModeIndex];
        StatusNotifier.notifyStatus(errorCode, owner);
    }

    /**
     * Seven-slot layout: subtitle, op-mode ordinal, capability ordinal, policy ordinal, retry
     * limit, HashMap, error code. It follows the same prompt building as handleLdaVerification,
     * without an authenticator level. Fingerprint or device LDA gets a biometric prompt flagged
     * true, and pattern goes to showBiometricDialog instead of the pattern dialog with toasts.
     */
    public final void handleLdaSetup(Object... args) {
        LogLevel level = LogLevel.LOG_I;
        boolean confirmationRequired = false;
        String subtitle = (String) args[0];
        if (((Integer) args[1]).intValue() == 0) {
            confirmationRequired = true;
        }
        int opModeIndex = ((Integer) args[1]).intValue();
        int capabilityIndex = ((Integer) args[2]).intValue();
        int policyIndex = ((Integer) args[3]).intValue();
        int retryLimit = ((Integer) args[4]).intValue();
        HashMap map = (HashMap) args[5];
        Integer errorCode = (Integer) args[6];
        RDNA.RDNALDACapabilities ldaCapabilities = RDNA.RDNALDACapabilities.values()[capabilityIndex];
        RDNA.RDNAChallengeOpMode opMode = RDNA.RDNAChallengeOpMode.values()[opModeIndex];
        RDNA.RDNAChallengeLDAPolicy ldaPolicy = RDNA.RDNAChallengeLDAPolicy.values()[policyIndex];

        // As in verification, the Pair's second value decides whether the subtitle survives, and a
        // null there throws.
        Pair dialogValue = LdaPromptBuilder.buildLdaPrompt(opMode, ldaCapabilities, map);
        String authenticationTitle = (String) dialogValue.first;
        Objects.toString(dialogValue.second);
        String authenticationPrompt = (String) dialogValue.first;
        if (!(Boolean) dialogValue.second) {
            subtitle = "";
        }
        RDNA.RDNAChallengeAuthType isFallback = RDNA.RDNAChallengeAuthType.RDNA_PASS_AUTH_TYPE_NONE;
        if (RDNA.RDNALDACapabilities.RDNA_DEVICE_LDA == RDNA.RDNALDACapabilities.values()[capabilityIndex]) {
            isFallback = RDNA.RDNAChallengeAuthType.RDNA_REL_ID_PASSWORDLESS;
        }
        Objects.toString(opMode);
        Objects.toString(isFallback);
        Objects.toString(ldaPolicy);
        Objects.toString(map);

        BiometricPromptConfig config = new BiometricPromptConfig();
        config.confirmationRequired = confirmationRequired;
        config.subtitle = subtitle;
        config.opMode = opModeIndex;
        config.retryCount = retryLimit;
        config.title = authenticationPrompt;
        config.description = "";
        config.cancelButtonText = "Cancel";
        config.authType = isFallback;
        config.ldaCapabilities = ldaCapabilities;
        config.ldaPolicy = ldaPolicy;
        Objects.toString(RDNA.RDNALDACapabilities.values()[capabilityIndex]);

        Activity activity = this.session.owner.engine.callbacks.getCurrentActivity();

        switch (ldaCapabilities) {
            case RDNA_LDA_FINGERPRINT:
            case RDNA_DEVICE_LDA: {
                HashMap errorIds = WrapperImpl.errorsByCode;
                ((WrapperImpl) RDNABridge.getInstance()).mainHandler.post(() -> BiometricAuthManager.getInstance().authenticate(activity, config, true));
                break;
            }

            case RDNA_LDA_PATTERN: {
                HashMap errorIds = WrapperImpl.errorsByCode;
                ((WrapperImpl) RDNABridge.getInstance()).mainHandler.post(() -> showBiometricDialog(activity, config));
                return;
            }

            default:
                break;
        }
    }

    /**
     * Typed layout: ref id, current index, TOTP, challenge response, error code.
     */
    public final void handleGetTOTPPassword(Object... args) {
        LogLevel level = LogLevel.LOG_I;
        logArguments(args);
        if (WrapperImpl.initialized) {
            ContextHolder owner = this.session.owner;
            String payload = (String) args[0];
            owner.engine.callbacks.getTOTPPassword(payload);
            return;
        }
        String payloadRefId = (String) args[0];
        Integer payloadCurrentIndex = (Integer) args[1];
        Integer payloadTotp = (Integer) args[2];
        RDNA.RDNAChallengeResponse challengeRsp = (RDNA.RDNAChallengeResponse) args[3];
        StatusNotifier.notifyStatus(((Integer) args[4]).intValue(), this.session.owner);
    }

    /**
     * payload[0] is an Integer passed to getThreatLogsForShipping. A null result returns null
     * without marking anything. Otherwise every log in the database is marked sent while the lock
     * is still held, and the fetched logs are returned.
     */
    public final Object getCachedValue(Object[] payload) {
        Object forwardThreat;
        synchronized (lock) {
            LogLevel level = LogLevel.LOG_I;
            HashMap errorIds = WrapperImpl.errorsByCode;
            forwardThreat = ((WrapperImpl) RDNABridge.getInstance()).getThreatLogsForShipping(((Integer) payload[0]).intValue());
            if (forwardThreat == null) {
                return null;
            }
            SecurityThreatLogDb.getInstance(this.session.context).markAllSent();
        }
        return forwardThreat;
    }

    /**
     * Takes the agent path only when saving unsupported documents is enabled for the app id, agent
     * mode is on and the challenge mode is agent biometric plus document scan. If any of these
     * fails, it behaves as an ordinary opt-in consent request. On the agent path, JSON mode
     * answers directly with a synthetic agent-KYC response carrying status 100 "Success" and the
     * customer-detail-saved-by-agent error.
     */
    public final void handleAgentOptInConsentRequest(Object[] args) {
        String response;
        try {
            LogLevel level = LogLevel.LOG_I;
            boolean featureEnabled = RdnaJsonCodec.isSaveUnsupportedDocumentEnabled(this.session.appId);
            int challengeMode = ((Integer) args[2]).intValue();
            if (!featureEnabled || !IdvCallDispatcher.getInstance(this.session).agentModeEnabled
                    || challengeMode != RDNA.RDNAChallengeOpMode.RDNA_IDV_API_AGENT_BIOMETRIC_AND_DOCUMENT_SCAN.intValue) {
                // The ordinary consent path in JSON mode forwards args[1], not args[0], to
                // getIDVBiometricOptInConsent.
                if (WrapperImpl.initialized) {
                    ContextHolder owner = this.session.owner;
                    String payload = (String) args[1];
                    owner.engine.idvCallbacks.getIDVBiometricOptInConsent(payload);
                    return;
                }
                String refId = (String) args[0];
                Object responseValue = args[1];
                if (responseValue != null) {
                    RDNA.RDNAChallengeResponse chlgResponse = (RDNA.RDNAChallengeResponse) responseValue;
                }
                int errorCode = ((Integer) args[3]).intValue();
                ContextHolder owner = this.session.owner;
                RDNABridge.getInstance().lookupError(errorCode);
                return;
            }
            String userId = (String) args[0];
            response = (String) args[1];
            RDNA.RDNARequestStatus status = new RDNA.RDNARequestStatus(100, "Success");
            if (WrapperImpl.initialized) {
                // The error sent is a fixed IdvErrorCode value looked up through RDNABridge, not
                // one taken from the incoming event.
                int errorId = IdvErrorCode.ERR_IDV_ERROR_CUSTOMER_DETAIL_SAVED_BY_AGENT.intVal;
                JSONObject object = new JSONObject();
                try {
                    object.put("userID", userId);
                    String idvResponse = new JSONObject(response).optString("idvResponse");
                    // When the response has a non-blank idvResponse, forUserID is added holding
                    // the same userId already sent as userID.
                    if (idvResponse != null && !idvResponse.trim().equals("")) {
                        new JSONObject(idvResponse).optString("for_user_id");
                        object.put("forUserID", userId);
                    }
                    object.put("challengeMode", challengeMode);
                    String errorJson = RdnaJsonCodec.serializeError(RDNABridge.getInstance().lookupError(errorId));
                    object.put("error", new JSONObject(errorJson));
                    String statusJson;
                    try {
                        JSONObject statusObject = new JSONObject();
                        statusObject.put("statusCode", status.getStatusCode());
                        statusObject.put("statusMessage", status.getStatusMessage());
                        statusJson = statusObject.toString();
                    } catch (JSONException statusError) {
                        LogLevel errorLevel = LogLevel.LOG_I;
                        statusError.getMessage();
                        statusJson = null;
                    }
                    // If building the status JSON failed, statusJson is null and this line throws
                    // into the inner catch. Any exception there leaves the object partly filled,
                    // and it is still sent. Example: a non-JSON response gives an object with only
                    // userID.
                    object.put("status", new JSONObject(statusJson));
                } catch (Exception jsonError) {
                }
                String json = object.toString();
                this.session.owner.engine.idvCallbacks.onIDVAgentKYCResponse(json);
                return;
            }
        } catch (Exception e) {
            LogLevel level = LogLevel.LOG_I;
            return;
        }
        // This typed agent path is reached only when WrapperImpl.initialized is false. It parses
        // the nested user id and looks up the fixed error without delivering either.
        try {
            String idvResponse = new JSONObject(response).optString("idvResponse");
            if (idvResponse != null && !idvResponse.trim().equals("")) {
                new JSONObject(idvResponse).optString("for_user_id");
            }
        } catch (Exception e) {
        }
        try {
            ContextHolder owner = this.session.owner;
            RDNABridge.getInstance().lookupError(IdvErrorCode.ERR_IDV_ERROR_CUSTOMER_DETAIL_SAVED_BY_AGENT.intVal);
        } catch (Exception e) {
            LogLevel level = LogLevel.LOG_I;
        }
    }

    /**
     * Typed layout: ref id, op-mode ordinal, capability ordinal, HashMap, error code.
     */
    public final void handleGetUserConsentForLDA(Object[] args) {
        LogLevel level = LogLevel.LOG_I;
        logArguments(args);
        if (WrapperImpl.initialized) {
            ContextHolder owner = this.session.owner;
            String payload = (String) args[0];
            owner.engine.callbacks.getUserConsentForLDA(payload);
            return;
        }
        String refId = (String) args[0];
        RDNA.RDNAChallengeOpMode opMode = RDNA.RDNAChallengeOpMode.values()[((Integer) args[1]).intValue()];
        RDNA.RDNALDACapabilities ldaCapability = RDNA.RDNALDACapabilities.values()[((Integer) args[2]).intValue()];
        HashMap map = (HashMap) args[3];
        StatusNotifier.notifyStatus(((Integer) args[4]).intValue(), this.session.owner);
    }

    /**
     * Returns (0, value) when a non-empty value is found, and (1, null) otherwise. With secure
     * hardware it reads from the secure store; without it, it reads the plain SharedPreferences
     * file named by the store, and any exception counts as not found.
     */
    public static Pair readStoredValue(Context context, String assetName) {
        SecureStore secureStore = new SecureStore(context);
        String value;
        if (secureStore.secureHardware) {
            value = secureStore.getSecret(assetName);
        } else {
            value = null;
            try {
                SharedPreferences prefs = secureStore.context.getSharedPreferences(secureStore.prefsName, Context.MODE_PRIVATE);
                LogLevel level = LogLevel.LOG_I;
                prefs.getString(assetName, null);
                // The preference is read twice; only this second read is kept.
                value = prefs.getString(assetName, null);
            } catch (Exception e) {
            }
        }
        if (value != null && !value.isEmpty()) {
            LogLevel level = LogLevel.LOG_I;
            return Pair.create(0, value);
        }
        LogLevel level = LogLevel.LOG_I;
        return Pair.create(1, null);
    }

    /**
     * Unlike readStoredValue, this never falls back to SharedPreferences. Without secure hardware
     * it returns (1, null) immediately.
     */
    public static Pair checkStoredValue(Context context, String assetName) {
        SecureStore secureStore = new SecureStore(context);
        boolean keystoreAvailable = secureStore.secureHardware;
        Integer notFound = 1;
        if (!keystoreAvailable) {
            return Pair.create(notFound, null);
        }

        String value = secureStore.getSecret(assetName);
        if (value != null && !value.isEmpty()) {
            LogLevel level = LogLevel.LOG_I;
            return Pair.create(0, value);
        }
        LogLevel level = LogLevel.LOG_I;
        return Pair.create(notFound, null);
    }

    /**
     * JSON mode forwards args[0] to addNewDeviceOptions. The typed path unpacks ref id, String[]
     * options and a HashMap, then returns without notifying.
     */
    public final void handleAddNewDeviceOptions(Object... args) {
        LogLevel level = LogLevel.LOG_I;
        logArguments(args);
        if (WrapperImpl.initialized) {
            ContextHolder owner = this.session.owner;
            String payload = (String) args[0];
            owner.engine.callbacks.addNewDeviceOptions(payload);
            return;
        }
        String refId = (String) args[0];
        String[] options = (String[]) args[1];
        HashMap map = (HashMap) args[2];
        ContextHolder owner = this.session.owner;
    }

    /**
     * Same key scheme as getMrValue with suffix "pk", e.g. "u1:s9:pk". It uses readStoredValue, so
     * on devices without secure hardware the value can come from SharedPreferences.
     */
    public final String getPkValue(String userId, String sessionId) {
        if (userId != null && sessionId != null) {
            try {
                Context context = this.session.context;
                LogLevel level = LogLevel.LOG_I;
                return (String) readStoredValue(context, userId.concat(":").concat(sessionId).concat(":").concat("pk")).second;
            } catch (Exception e) {
                WrapperImpl.toErrorId(e);
                return null;
            }
        }
        return null;
    }

    /**
     * Typed layout: message, status code, status message, error code. JSON mode forwards args[0]
     * to onAccessTokenRefreshed.
     */
    public final void handleAccessTokenRefreshed(Object... args) {
        LogLevel level = LogLevel.LOG_I;
        logArguments(args);
        if (WrapperImpl.initialized) {
            ContextHolder owner = this.session.owner;
            String payload = (String) args[0];
            owner.engine.callbacks.onAccessTokenRefreshed(payload);
            return;
        }
        String message = (String) args[0];
        int statusCode = ((Integer) args[1]).intValue();
        String statusMsg = (String) args[2];
        int errorCode = ((Integer) args[3]).intValue();
        ContextHolder owner = this.session.owner;
        new RDNA.RDNARequestStatus(statusCode, statusMsg);
        StatusNotifier.notifyStatus(errorCode, owner);
    }

    /**
     * Only null and "" are false. A whitespace string such as " " counts as non-empty.
     */
    public static boolean isNonEmpty(String str) {
        if (str != null && !str.isEmpty()) {
            LogLevel level = LogLevel.LOG_I;
            return true;
        }
        LogLevel level = LogLevel.LOG_I;
        return false;
    }

    /**
     * Runs on the main thread from handleLdaVerification. When resultCode is 0 and statusCode is
     * not 100, a toast appears first: 102 shows a fixed invalid-pattern text, and any other value
     * shows msg rewritten. The same title-less action dialog as showBiometricDialog is then always
     * shown, with its callback built with false. Example: resultCode 0 and statusCode 102 give the
     * toast and then the dialog; resultCode 1 gives the dialog alone.
     */
    private void showPatternDialog(int resultCode, int statusCode, String msg, Activity activity, BiometricPromptConfig builder) {
        if (resultCode == 0 && statusCode != 100) {
            if (statusCode == 102) {
                Toast.makeText(session.context, "Invalid pattern provided, please try again.", Toast.LENGTH_SHORT).show();
            } else {
                // The decoded text is used as a regular expression, and every match in msg is
                // replaced by "pattern". msg must be non-null on this branch.
                String message = msg.replaceAll(new String(Base64.decode("U3RyaW5n", Base64.DEFAULT)), "pattern");
                Toast.makeText(session.context, message, Toast.LENGTH_SHORT).show();
            }
        }
        BiometricAuthManager manager = BiometricAuthManager.getInstance();
        app.security.ContextHolder contextHolder = new app.security.ContextHolder(activity);
        Boolean confirmationRequired = builder.confirmationRequired;
        contextHolder.tag = (builder.subtitle);
        contextHolder.retryCount = (builder.retryCount);
        contextHolder.opMode = (builder.opMode);
        ActionDialog actionDialog = new ActionDialog(contextHolder);
        BiometricResultCallback resultCallback = new BiometricResultCallback(manager, false, builder);

        try {
            actionDialog.binder.registerReceiver();
            actionDialog.pendingRequest = resultCallback;
            actionDialog.requestWindowFeature(1);
            actionDialog.show();
        } catch (Exception e) {
            LogLevel level = LogLevel.LOG_I;
            e.getMessage();
        }
    }

    /**
     * Builds the device-info string for collectDeviceInfo. It first reports any missing runtime
     * permission through permissionRequired, then gathers app name, version and a location
     * tracker. The int flag is reduced to appInfo != 0. It returns null when the session has no
     * owner or the owner has no context.
     */
    public final String buildAppInfo(int appInfo) {
        String fallbackVersion = "null";
        SdkInitState currentSession = this.session;
        LogLevel level = LogLevel.LOG_I;
        Objects.toString(currentSession);
        Objects.toString(currentSession.owner);
        ContextHolder ctxHolder = currentSession.owner;
        String newAppInfo = null;
        if (ctxHolder != null) {
            Context context = ctxHolder.getContext();
            ArrayList list = new ArrayList<>();
            list.add("LOCATION_PERMISSION_GROUP");
            list.add("PHONE_STATE_PERMISSION_GROUP");
            ArrayList result = new ArrayList<>();
            // The loop maps the location group to ACCESS_FINE_LOCATION, drops the phone-state
            // group and keeps any other entry unchanged. With the two fixed entries, the result is
            // just ACCESS_FINE_LOCATION.
            for (String item : (ArrayList<String>) list) {
                if (!item.equals("LOCATION_PERMISSION_GROUP")) {
                    if (!item.equals("PHONE_STATE_PERMISSION_GROUP")) {
                        result.add(item);
                    }
                    continue;
                }
                result.add("android.permission.ACCESS_FINE_LOCATION");
            }
            ContextHolder permissionOwner = currentSession.owner;
            LogLevel permissionLevel = LogLevel.LOG_I;
            AbstractCollection permissions = new ArrayList<>();
            for (String permission : (ArrayList<String>) result) {
                // Any result other than PERMISSION_GRANTED counts as missing.
                if (context != null && context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    permissions.add(permission);
                }
            }
            LogLevel missingLevel = LogLevel.LOG_I;
            Arrays.toString(permissions.toArray(new String[0]));
            // Example: if fine location is denied, the app receives
            // [{"permissionName":"android.permission.ACCESS_FINE_LOCATION"}]. Info collection
            // continues either way; the callback does not stop it.
            if (permissions.size() > 0) {
                String[] missingPermissions = (String[]) permissions.toArray(new String[0]);
                String permissionNeededJson;
                try {
                    JSONArray jsonArray = new JSONArray();
                    for (int i = 0; i < missingPermissions.length; i++) {
                        JSONObject permissionObj = new JSONObject();
                        permissionObj.put("permissionName", missingPermissions[i]);
                        jsonArray.put(permissionObj);
                    }
                    permissionNeededJson = jsonArray.toString();
                } catch (JSONException e) {
                    LogLevel errorLevel = LogLevel.LOG_I;
                    e.getMessage();
                    // If serialization fails, permissionRequired still fires, with an empty
                    // string.
                    permissionNeededJson = "";
                }
                permissionOwner.engine.callbacks.permissionRequired(permissionNeededJson);
            }
            if (context != null) {
                HashMap errorIds = WrapperImpl.errorsByCode;
                RDNA.RDNAStatus<String> appNameStatus;
                try {
                    PackageManager packageManager = context.getPackageManager();
                    ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getApplicationInfo().packageName, 0);
                    LogLevel appLevel = LogLevel.LOG_I;
                    // The label is cast to String. A label of another CharSequence type throws,
                    // and the catch records an error status with a null name.
                    String appName = (String) (applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo) : "App Name Not Found");
                    appNameStatus = new RDNA.RDNAStatus<String>(0,
                            (String) (applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo) : "null"));
                } catch (Exception error) {
                    appNameStatus = new RDNA.RDNAStatus<String>(WrapperImpl.toErrorId(error).intValue, (String) null);
                }
                String appName2 = (String) appNameStatus.getResult();
                RDNA.RDNAStatus<String> appVersionStatus;
                try {
                    PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    LogLevel versionLevel = LogLevel.LOG_I;
                    // A null PackageInfo gives the text "null" as the version. A null versionName
                    // is passed through as null.
                    appVersionStatus = new RDNA.RDNAStatus<String>(0, pkgInfo != null ? pkgInfo.versionName : fallbackVersion);
                } catch (PackageManager.NameNotFoundException error2) {
                    appVersionStatus = new RDNA.RDNAStatus<String>(WrapperImpl.toErrorId(error2).intValue, (String) null);
                }
                String appVersion2 = (String) appVersionStatus.getResult();
                DeviceInfoCollector infoCollector = new DeviceInfoCollector();
                // LocationTracker keeps a static instance that is created on first use and reused
                // afterwards.
                if (LocationTracker.instance == null) {
                    LocationTracker.instance = new LocationTracker(context);
                }
                newAppInfo = infoCollector.collectDeviceInfo(appName2, appVersion2, LocationTracker.instance, context, appInfo != 0);
            } else {
                LogLevel contextLevel = LogLevel.LOG_I;
            }
        }
        if (newAppInfo == null) {
            LogLevel nullLevel = LogLevel.LOG_I;
        }
        return newAppInfo;
    }

    /**
     * In JSON mode args[0] goes to getIDVBiometricOptInConsent. In typed mode args[0] is the
     * challenge response, args[1] the orchestration JSON, args[2] the challenge mode and args[3]
     * the error code; the error is looked up but nothing is sent.
     */
    public final void handleOptInConsentRequest(Object[] args) {
        try {
            LogLevel level = LogLevel.LOG_I;
            if (WrapperImpl.initialized) {
                Integer challengeMode = (Integer) args[2];
                ContextHolder owner = this.session.owner;
                String payload = (String) args[0];
                owner.engine.idvCallbacks.getIDVBiometricOptInConsent(payload);
                return;
            }
            String orchestrationResponseJson = (String) args[1];
            RDNA.RDNAChallengeResponse chlgResponse = (RDNA.RDNAChallengeResponse) args[0];
            Integer challengeMode = (Integer) args[2];
            int errorCode = ((Integer) args[3]).intValue();
            ContextHolder owner = this.session.owner;
            RDNABridge.getInstance().lookupError(errorCode);
        } catch (Exception e) {
            LogLevel level = LogLevel.LOG_I;
        }
    }

    /**
     * Passes the user's confirmation for a workflow to the IDV executor. With no executor it
     * returns without effect. If the executor reports an error, the same workflow value is fed
     * straight into the callbacks' onIDVProcessStartConfirmation. Exceptions are swallowed.
     */
    public final void setIdvProcessStartConfirmation(boolean confirmed, RDNA.RDNAIDVWorkflow workflow) {
        IdvCallDispatcher handler = IdvCallDispatcher.getInstance(this.session);
        try {
            if (!CryptoUtil.isExecutorAvailable()) {
                LogLevel level = LogLevel.LOG_I;
                ContextHolder owner = handler.context.owner;
                return;
            }
            RDNAIDVExecutor.RDNAIDVCallbacks callbacks = handler.createCallbacks();
            RDNAIDVExecutor.RDNAIDVError idvError = RDNAIDVExecutor.getInstance()
                    .setIDVProcessStartConfirmation(handler.context.context, confirmed, workflow.intValue, callbacks);
            if (idvError.getErrorCode() != RDNAIDVExecutor.IDVCoreErrorID.IDV_ERROR_NONE.getError()) {
                LogLevel level = LogLevel.LOG_I;
                idvError.getErrorCode();
                idvError.getErrorString();
                callbacks.onIDVProcessStartConfirmation(workflow.intValue);
                return;
            }
        } catch (Exception e) {
            LogLevel level = LogLevel.LOG_I;
            e.getMessage();
            ContextHolder owner = handler.context.owner;
        }
    }

    /**
     * Both an unavailable executor and an exception fall back to requesting the palm-vein start
     * confirmation again from RDNABridge, with an empty list. An executor error, by contrast,
     * returns with no callback.
     */
    public final void setIdvPalmProcessStartConfirmation(boolean confirmed, RDNA.RDNAIDVWorkflow workflow, RDNA.RDNAIDVPalmTypes palmTypes) {
        IdvCallDispatcher handler = IdvCallDispatcher.getInstance(this.session);
        try {
            if (!CryptoUtil.isExecutorAvailable()) {
                LogLevel level = LogLevel.LOG_I;
                RDNABridge.getInstance().requestIdvPalmVeinProcessStartConfirmation(workflow, new ArrayList());
                return;
            }
            IdvCallbackHandler callbacks = handler.createCallbacks();
            RDNAIDVExecutor.RDNAIDVError idvError = RDNAIDVExecutor.getInstance()
                    .setIDVPalmProcessStartConfirmation(handler.context.context, confirmed, workflow.intValue, palmTypes.intVal, callbacks);
            if (idvError.getErrorCode() != RDNAIDVExecutor.IDVCoreErrorID.IDV_ERROR_NONE.getError()) {
                LogLevel level = LogLevel.LOG_I;
                idvError.getErrorCode();
                idvError.getErrorString();
                return;
            }
        } catch (Exception e) {
            LogLevel level = LogLevel.LOG_I;
            e.getMessage();
            RDNABridge.getInstance().requestIdvPalmVeinProcessStartConfirmation(workflow, new ArrayList());
        }
    }

    /**
     * Mirrors setIdvProcessStartConfirmation, adding the back-camera choice. An executor error
     * calls onIDVSelfieProcessStartConfirmation with the workflow value.
     */
    public final void setIdvSelfieProcessStartConfirmation(boolean confirmed, boolean useBackCamera, RDNA.RDNAIDVWorkflow workflow) {
        IdvCallDispatcher handler = IdvCallDispatcher.getInstance(this.session);
        try {
            if (!CryptoUtil.isExecutorAvailable()) {
                LogLevel level = LogLevel.LOG_I;
                ContextHolder owner = handler.context.owner;
                return;
            }
            RDNAIDVExecutor.RDNAIDVCallbacks callbacks = handler.createCallbacks();
            RDNAIDVExecutor.RDNAIDVError idvError = RDNAIDVExecutor.getInstance()
                    .setIDVSelfieProcessStartConfirmation(handler.context.context, confirmed, useBackCamera, workflow.intValue, callbacks);
            if (idvError.getErrorCode() != RDNAIDVExecutor.IDVCoreErrorID.IDV_ERROR_NONE.getError()) {
                LogLevel level = LogLevel.LOG_I;
                idvError.getErrorCode();
                idvError.getErrorString();
                callbacks.onIDVSelfieProcessStartConfirmation(workflow.intValue);
                return;
            }
        } catch (Exception e) {
            LogLevel level = LogLevel.LOG_I;
            e.getMessage();
            ContextHolder owner = handler.context.owner;
        }
    }

    /**
     * Sends the captured-frame decision to the executor with an empty third argument. With no
     * executor, or on an executor error, nothing further happens.
     */
    public final void setIdvOptInCapturedFrameConfirmation(RDNA.RDNAIDVStatus status) {
        IdvCallDispatcher handler = IdvCallDispatcher.getInstance(this.session);
        try {
            LogLevel level = LogLevel.LOG_I;
            if (CryptoUtil.isExecutorAvailable()) {
                IdvCallbackHandler callbacks = handler.createCallbacks();
                RDNAIDVExecutor.RDNAIDVError idvError = RDNAIDVExecutor.getInstance()
                        .getIDVOptInCapturedFrameConfirmation(handler.context.context, status.intValue, "", callbacks);
                if (idvError.getErrorCode() != RDNAIDVExecutor.IDVCoreErrorID.IDV_ERROR_NONE.getError()) {
                    idvError.getErrorCode();
                    idvError.getErrorString();
                    return;
                }
            }
        } catch (Exception e) {
            LogLevel level = LogLevel.LOG_I;
            e.getMessage();
        }
    }

    /**
     * Relays the consent choice and challenge mode to the executor. Errors and exceptions are read
     * and then dropped, so the app gets no callback from here.
     */
    public final void setIdvBiometricOptInConsent(boolean consent, int challengeMode) {
        IdvCallDispatcher handler = IdvCallDispatcher.getInstance(this.session);
        try {
            if (!CryptoUtil.isExecutorAvailable()) {
                LogLevel level = LogLevel.LOG_I;
                return;
            }
            IdvCallbackHandler callbacks = handler.createCallbacks();
            RDNAIDVExecutor.RDNAIDVError idvError = RDNAIDVExecutor.getInstance()
                    .getIDVBiometricOptInConsent(handler.context.context, consent, challengeMode, callbacks);
            if (idvError.getErrorCode() != RDNAIDVExecutor.IDVCoreErrorID.IDV_ERROR_NONE.getError()) {
                LogLevel level = LogLevel.LOG_I;
                idvError.getErrorCode();
                idvError.getErrorString();
                return;
            }
        } catch (Exception e) {
            LogLevel level = LogLevel.LOG_I;
            e.getMessage();
        }
    }

    /**
     * Returns 1 when termination work was done or a multi-session activation was pending, and 0
     * otherwise. The pending threat list is taken and its field cleared before dispatch, so each
     * list is handled once. A successful dispatch triggers the cleanup broadcast and, if the
     * bridge is initialized, tears down threat monitoring and the IDV executor and marks the
     * session uninitialized.
     */
    public final int processPendingTermination() {
        ThreatProcessor terminationHandler = ThreatProcessor.getInstance();
        SdkInitState currentSession = this.session;
        List pendingItems = terminationHandler.threatsAwaitingResponse;
        terminationHandler.threatsAwaitingResponse = null;
        int result = 0;
        // The first argument is true only for a non-null, non-empty list. Example: an empty list
        // passes false along with the list itself.
        if (terminationHandler.dispatchThreats(pendingItems != null && pendingItems.size() > 0, currentSession, pendingItems, true, true)) {
            CleanupReceiverBase.broadcastCleanup(3);
            WrapperImpl impl = (WrapperImpl) RDNABridge.getInstance();
            try {
                LogLevel level = LogLevel.LOG_I;
                if (impl.isInitialized()) {
                    // Tear down threat monitoring and the IDV executor for the active session
                    SdkInitState implSession = impl.sdkState;
                    ThreatManager.init(implSession).shutdown();
                    // getInstance rebinds this shared dispatcher's session to the bridge's
                    // sdkState as a side effect, so every later handler uses that session.
                    IdvCallDispatcher.getInstance(getInstance(impl.sdkState).session);
                    try {
                        if (CryptoUtil.isExecutorAvailable()) {
                            RDNAIDVExecutor.getInstance().terminate();
                        }
                    } catch (Exception e) {
                        LogLevel idvLevel = LogLevel.LOG_I;
                        e.getMessage();
                    }
                    if (implSession != null) {
                        implSession.initialized = false;
                    }
                    RDNA.RDNAInitState initState = implSession.initState;
                    RDNA.RDNAInitState state = RDNA.RDNAInitState.STARTED;
                }
            } catch (Exception e) {
                e.getMessage();
                LogLevel errorLevel = LogLevel.LOG_I;
            }
            result = 1;
        } else {
            // This is a read-and-reset. Example: with the flag set, the call returns 1 and clears
            // it, so the next call returns 0 unless the flag is set again.
            boolean pendingResult = terminationHandler.multiSessionActivated;
            terminationHandler.multiSessionActivated = false;
            if (pendingResult) {
                result = 1;
            }
        }
        LogLevel level = LogLevel.LOG_I;
        return result;
    }

    /**
     * workflowIndex is used both as an ordinal into RDNAIDVWorkflow and as the raw value sent to
     * the executor. An unavailable executor or an exception re-requests the document-scan start
     * confirmation through RDNABridge, while an executor error calls onIDVDocumentOCRInfoConfirm
     * with "isConfirm". An out-of-range index in the catch path throws from the catch itself.
     */
    public final void setIdvConfirmDocumentDetails(boolean confirmed, int workflowIndex) {
        IdvCallDispatcher handler = IdvCallDispatcher.getInstance(this.session);
        try {
            if (!CryptoUtil.isExecutorAvailable()) {
                LogLevel level = LogLevel.LOG_I;
                RDNABridge.getInstance().requestIdvDocumentScanProcessStartConfirmation(RDNA.RDNAIDVWorkflow.values()[workflowIndex]);
                return;
            }
            RDNAIDVExecutor.RDNAIDVCallbacks callbacks = handler.createCallbacks();
            RDNAIDVExecutor.RDNAIDVError idvError = RDNAIDVExecutor.getInstance()
                    .setIDVConfirmDocumentDetails(handler.context.context, confirmed, workflowIndex, callbacks);
            if (idvError.getErrorCode() != RDNAIDVExecutor.IDVCoreErrorID.IDV_ERROR_NONE.getError()) {
                LogLevel level = LogLevel.LOG_I;
                idvError.getErrorCode();
                idvError.getErrorString();
                callbacks.onIDVDocumentOCRInfoConfirm("isConfirm", workflowIndex);
                return;
            }
        } catch (Exception e) {
            LogLevel level = LogLevel.LOG_I;
            e.getMessage();
            RDNABridge.getInstance().requestIdvDocumentScanProcessStartConfirmation(RDNA.RDNAIDVWorkflow.values()[workflowIndex]);
        }
    }

}
