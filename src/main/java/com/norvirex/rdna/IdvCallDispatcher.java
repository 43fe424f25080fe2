/*
 * Routes identity-verification requests to RDNAIDVExecutor and makes sure each request gets a
 * reply. Each request method follows the same steps. It checks CryptoUtil.isExecutorAvailable(),
 * builds a fresh IdvCallbackHandler through createCallbacks() and calls the matching executor
 * method. When the result is not IDV_ERROR_NONE, it sends the failure back either through that
 * handler's callback or directly to RDNABridge. getInstance(SdkInitState) must run before the
 * request methods, because most of them pass context.context to the executor. Exceptions are
 * caught inside each method; most catch blocks answer with the core lib-not-found code.
 */
package com.norvirex.rdna;

import com.norvirex.rdnaidvsdk.RDNAIDVExecutor;

import java.util.HashMap;

import org.json.JSONObject;

import app.security.CryptoUtil;
import app.security.IdvErrorCode;
import app.security.LogLevel;

/**
 * Singleton controller for IDV functionality
 */
public final class IdvCallDispatcher {

    /**
     * Created on the first getInstance call and reused after that.
     */
    public static IdvCallDispatcher instance;
    /**
     * Replaced on every getInstance call; its own context field is what the request methods pass
     * to the executor.
     */
    public SdkInitState context;

    /**
     * Created empty by the instance initializer, so it is never null on a constructed dispatcher.
     */
    public HashMap pendingRequests;
    /**
     * Starts false and is passed as the last argument to onIDVDataForKYC when requestKycData
     * reports an executor error.
     */
    public boolean inProgress;
    /**
     * Set for an agent-assisted KYC; only then does an agent opt-in consent request go the agent way.
     */
    public boolean agentModeEnabled;


    {
        // Runs on every construction, before any request method can touch these fields.
        pendingRequests = new HashMap();
        inProgress = false;
    }

    /**
     * Returns the singleton instance of IdvCallDispatcher
     * @param mContext SDK state used for the IDV operations
     * @return IdvCallDispatcher singleton instance
     */
    public static IdvCallDispatcher getInstance(SdkInitState mContext) {
        // Later calls skip construction and reuse the existing dispatcher.
        if (instance == null) {
            instance = new IdvCallDispatcher();
        }
        // Overwritten even when the instance already existed, so every later request uses the
        // state from the most recent caller.
        instance.context = mContext;
        return instance;
    }

    /** Initiates identity document scanning */
    public final void requestDocumentScan(int requestId, String userID, String documentID, String documentType, String message) {
        LogLevel level = LogLevel.LOG_I;
        try {
            // Every request first checks that the IDV executor is present. Without it, the caller
            // is answered through the bridge with the request id, so the request still gets a
            // reply.
            if (!CryptoUtil.isExecutorAvailable()) {
                // The WrapperImpl lookup turns RDNA_ERR_IDV_CORE_LIB_NOT_FOUND into an RDNAError;
                // its short code is what clearRequestData receives, along with the request id and
                // "false".
                RDNA.RDNAError libError = ((WrapperImpl) RDNABridge.getInstance()).lookupError(RDNA.RDNAErrorID.RDNA_ERR_IDV_CORE_LIB_NOT_FOUND.intValue);
                RDNABridge.getInstance().clearRequestData(libError.getShortErrorCode(), requestId, "", "false");
                return;
            }
            // Each request gets its own handler, so callbacks from one request never share a
            // handler with another.
            RDNAIDVExecutor.RDNAIDVCallbacks callbacks = this.createCallbacks();
            // A result other than IDV_ERROR_NONE means the scan never started, so no executor
            // callback will come for it.
            RDNAIDVExecutor.RDNAIDVError error = RDNAIDVExecutor.getInstance().getIDVDocumentScan(context.context, userID, documentID, documentType, message, callbacks);
            if (error.getErrorCode() != RDNAIDVExecutor.IDVCoreErrorID.IDV_ERROR_NONE.getError()) {

                error.getErrorCode();
                error.getErrorString();
                // The failure goes through the same callback a finished scan would use, with
                // "false" as the status payload, so the caller sees one reply shape for success
                // and failure.
                callbacks.onIDVDocumentScan(
                    new RDNAIDVExecutor.RDNAIDVStatus(error, java.lang.Boolean.toString(false)), 
                    requestId, 
                    documentType
                );
                return;
            }
        } catch (Exception e) {
            LogLevel errorLevel = LogLevel.LOG_I;
    
            e.getMessage();
            // Unlike the unavailable path, this sends the IdvErrorCode value directly rather than
            // the short code from the error lookup.
            RDNABridge.getInstance().clearRequestData(IdvErrorCode.ERR_IDV_CORE_LIB_NOT_FOUND.intVal, requestId, "", "false");
        }
    }

    /**
     * Starts biometric capture for verification; every failure is answered by request id, without
     * the error code being passed on.
     */
    public final void requestBiometricVerification(int requestId, String userID, String message) {
        try {
            if (!CryptoUtil.isExecutorAvailable()) {
                LogLevel ex = LogLevel.LOG_I;
                // The reply is updateUserAttribute with an empty string; no error code travels
                // with it.
                RDNABridge.getInstance().updateUserAttribute(requestId, "");
                return;
            }
            RDNAIDVExecutor.RDNAIDVCallbacks callbacks = this.createCallbacks();
            RDNAIDVExecutor.RDNAIDVError error = RDNAIDVExecutor.getInstance().getIDVBiometricForVerification(context.context, userID, message, callbacks);
            if (error.getErrorCode() != RDNAIDVExecutor.IDVCoreErrorID.IDV_ERROR_NONE.getError()) {
                LogLevel ex1 = LogLevel.LOG_I;

                error.getErrorCode();
                error.getErrorString();
                // An executor error is answered with the selfie-confirmation callback for this
                // user and request; the error object itself is not handed on.
                callbacks.onIDVDocumentSelfieDataConfirmation(userID, requestId);
                return;
            }
        } catch (Exception e) {
            LogLevel errorLevel = LogLevel.LOG_I;
    
            e.getMessage();
            // An exception gets the same reply as an unavailable executor.
            RDNABridge.getInstance().updateUserAttribute(requestId, "");
        }
    }


    /**
     * Same flow and replies as requestBiometricVerification; only the executor entry point differs
     * (getIDVBiometricForVerificationForKYC).
     */
    public final void requestBiometricVerificationForKyc(int requestId, String userID, String message) {
        try {
            if (!CryptoUtil.isExecutorAvailable()) {
                LogLevel ex = LogLevel.LOG_I;
                RDNABridge.getInstance().updateUserAttribute(requestId, "");
                return;
            }
            RDNAIDVExecutor.RDNAIDVCallbacks callbacks = this.createCallbacks();
            RDNAIDVExecutor.RDNAIDVError error = RDNAIDVExecutor.getInstance().getIDVBiometricForVerificationForKYC(context.context, userID, message, callbacks);
            if (error.getErrorCode() != RDNAIDVExecutor.IDVCoreErrorID.IDV_ERROR_NONE.getError()) {
                LogLevel ex1 = LogLevel.LOG_I;

                error.getErrorCode();
                error.getErrorString();
                callbacks.onIDVDocumentSelfieDataConfirmation(userID, requestId);
                return;
            }
        } catch (Exception e) {
            LogLevel errorLevel = LogLevel.LOG_I;
    
            e.getMessage();
            RDNABridge.getInstance().updateUserAttribute(requestId, "");
        }
    }

    /**
     * args holds the user id at index 0, the selfie biometric string at index 1 and an Integer
     * request id at index 2; a wrong type or short array throws inside the try and is swallowed.
     */
    public final void submitActivatedKycSelfie(Object[] args) {
        LogLevel level = LogLevel.LOG_I;
        try {
            // When the executor is unavailable nothing is reported, nor are exceptions. An executor
            // error goes to the post-login KYC error callback of the op mode's use case.
            if (CryptoUtil.isExecutorAvailable()) {
                IdvCallbackHandler handler = this.createCallbacks();
                String selfieBiometric = (String) args[1];
                String userID = (String) args[0];
                // This request id is also the op mode that reportPostLoginKycError uses to pick
                // the use case.
                int requestID = ((Integer) args[2]).intValue();
                RDNAIDVExecutor.RDNAIDVError error = RDNAIDVExecutor.getInstance().getIDVSelfieDataForActivatedCustomerKYCWithError(context.context, selfieBiometric, requestID, userID, handler);
                if (error.getErrorCode() != RDNAIDVExecutor.IDVCoreErrorID.IDV_ERROR_NONE.getError()) {

                    error.getErrorCode();
                    error.getErrorString();
                    reportPostLoginKycError(handler, error, requestID);
                    return;
                }
            }
        } catch (Exception e) {
            LogLevel errorLevel = LogLevel.LOG_I;
    
            e.getMessage();
        }
    }

    /**
     * args holds the user id at index 0, the document id at index 1 and an Integer request id at
     * index 2.
     */
    public final void submitServerBiometricSelfie(Object[] args) {
        LogLevel level = LogLevel.LOG_I;
        try {
            if (CryptoUtil.isExecutorAvailable()) {
                IdvCallbackHandler handler = this.createCallbacks();
                String docID = (String) args[1];
                String userID = (String) args[0];
                int requestID = ((Integer) args[2]).intValue();
                // Calls the same executor method as authenticateSelfieWithAttempts, but with empty
                // selfie data and challenge response; an error ends the method with no reply sent.
                RDNAIDVExecutor.RDNAIDVError error = RDNAIDVExecutor.getInstance().getIDVSelfiDataForServerBiometricAuthentication(context.context, docID, requestID, userID, "", "", handler);
                if (error.getErrorCode() != RDNAIDVExecutor.IDVCoreErrorID.IDV_ERROR_NONE.getError()) {

                    error.getErrorCode();
                    error.getErrorString();
                    return;
                }
            }
        } catch (Exception e) {
            LogLevel errorLevel = LogLevel.LOG_I;
    
            e.getMessage();
        }
    }

    /** Performs KYC for an activated customer */
    public final void performActivatedCustomerKyc(int requestId, String userID, String documentID, String documentType, String message) {

        try {
            if (!CryptoUtil.isExecutorAvailable()) {
                LogLevel ex = LogLevel.LOG_I;
                // Both this path and the catch below answer clearRequestData with the raw
                // lib-not-found IdvErrorCode value and "false".
                RDNABridge.getInstance().clearRequestData(IdvErrorCode.ERR_IDV_CORE_LIB_NOT_FOUND.intVal, requestId, "", "false");
                return;
            }
            RDNAIDVExecutor.RDNAIDVCallbacks e = this.createCallbacks();
            // The executor wants userID, documentID, requestId and documentType in that order,
            // which differs from this method's parameter order.
            RDNAIDVExecutor.RDNAIDVError error = RDNAIDVExecutor.getInstance().performIDVActivatedCustomerKYC(context.context, userID, documentID, requestId, documentType, message, e);
            if (error.getErrorCode() != RDNAIDVExecutor.IDVCoreErrorID.IDV_ERROR_NONE.getError()) {
                LogLevel ex1 = LogLevel.LOG_I;

                error.getErrorCode();
                error.getErrorString();
                // A failed KYC start is reported as a document-scan result with "false", matching
                // requestDocumentScan.
                e.onIDVDocumentScan(
                        new RDNAIDVExecutor.RDNAIDVStatus(error, java.lang.Boolean.toString(false)), requestId, documentType);
                return;
            }
        } catch (Exception e1) {
            LogLevel errorLevel = LogLevel.LOG_I;

            e1.getMessage();
            RDNABridge.getInstance().clearRequestData(IdvErrorCode.ERR_IDV_CORE_LIB_NOT_FOUND.intVal, requestId, "", "false");
        }
    }

    /** Requests selfie capture */
    public final void requestSelfie(int requestId, String userID, String message) {
        try {
            if (!CryptoUtil.isExecutorAvailable()) {
                LogLevel ex = LogLevel.LOG_I;
                // On this path, unlike the others, the code is the selfie-capture lib-not-found
                // value and the call goes to deleteRequestData.
                RDNABridge.getInstance().setIdvSelfieData(IdvErrorCode.ERR_IDV_SELFIE_CAPTURE_LIB_NOT_FOUND.intVal, requestId, "", "");
                return;
            }
            // A handler built here is only used if the executor accepts the request or the failure
            // below is reported.
            RDNAIDVExecutor.RDNAIDVCallbacks e = this.createCallbacks();
            RDNAIDVExecutor.RDNAIDVError error = RDNAIDVExecutor.getInstance().getIDVSelfie(context.context, userID, message, e);
            if (error.getErrorCode() != RDNAIDVExecutor.IDVCoreErrorID.IDV_ERROR_NONE.getError()) {
                LogLevel ex1 = LogLevel.LOG_I;

                error.getErrorCode();
                error.getErrorString();
                // The failure goes through onGetIDVSelfie with an empty payload and an empty
                // trailing argument.
                e.onGetIDVSelfie(
                        new RDNAIDVExecutor.RDNAIDVStatus(error, ""), requestId, "");
                return;
            }
        } catch (Exception e1) {
            LogLevel errorLevel = LogLevel.LOG_I;

            e1.getMessage();
            // An exception gets the same selfie-capture lib-not-found reply as an unavailable
            // executor.
            RDNABridge.getInstance().setIdvSelfieData(IdvErrorCode.ERR_IDV_SELFIE_CAPTURE_LIB_NOT_FOUND.intVal, requestId, "", "");
        }
    }

    /** Requests KYC data collection */

    public final void requestKycData(int requestId, String userID, String message) {
        LogLevel level = LogLevel.LOG_I;
        try {
            if (!CryptoUtil.isExecutorAvailable()) {
                // The unavailable path and the catch block both reply through setIdvDataForKyc
                // with the core lib-not-found code and two empty strings.
                RDNABridge.getInstance().setIdvDataForKyc(IdvErrorCode.ERR_IDV_CORE_LIB_NOT_FOUND.intVal, requestId, "", "");
                return;
            }
    
            RDNAIDVExecutor.RDNAIDVCallbacks callbacks = this.createCallbacks();
            RDNAIDVExecutor.RDNAIDVError error = RDNAIDVExecutor
                    .getInstance()
                    .getIDVDataForKYC(context.context, userID, message, callbacks);
    
            if (error.getErrorCode() != RDNAIDVExecutor.IDVCoreErrorID.IDV_ERROR_NONE.getError()) {

                error.getErrorCode();
                error.getErrorString();
    
                // The failure status carries userID as its payload, with an empty string, null and
                // the current inProgress flag in the remaining slots.
                callbacks.onIDVDataForKYC(
                        new RDNAIDVExecutor.RDNAIDVStatus(error, userID),
                        requestId,
                        "",
                        null,
                        inProgress
                );
                return;
            }
        } catch (Exception e) {
            LogLevel errorLevel = LogLevel.LOG_I;
            e.getMessage();
            RDNABridge.getInstance().setIdvDataForKyc(IdvErrorCode.ERR_IDV_CORE_LIB_NOT_FOUND.intVal, requestId, "", "");
        }
    }

    /**
     * payload is expected to be JSON holding an integer "attemptsLeft", and the same string is
     * also handed to the executor.
     */
    public final void authenticateSelfieWithAttempts(int requestId, String userID, String payload, String selfieData, String challengeResponse) {
        LogLevel level = LogLevel.LOG_I;

        int attemptsLeft;
        try {
            // For example, {"attemptsLeft":2} yields 2, while a missing key or malformed JSON
            // falls back to 0; the count is read before the executor check so every reply path can
            // report it.
            JSONObject payloadJson = new JSONObject(payload);
            attemptsLeft = payloadJson.getInt("attemptsLeft");
        } catch (Exception e) {
            attemptsLeft = 0;
        }

        try {
            if (CryptoUtil.isExecutorAvailable()) {
                IdvCallbackHandler handler = this.createCallbacks();
                LogLevel callLevel = LogLevel.LOG_I;
                // Executor errors, an unavailable executor and an exception all reach
                // setChallengeData.
                RDNAIDVExecutor.RDNAIDVError error = RDNAIDVExecutor.getInstance().getIDVSelfiDataForServerBiometricAuthentication(context.context, payload, requestId, userID, selfieData, challengeResponse, handler);
                // The executor's own error code is forwarded with empty strings and the attempts
                // count.
                if (error.getErrorCode() != RDNAIDVExecutor.IDVCoreErrorID.IDV_ERROR_NONE.getError()) {
                    error.getErrorCode();
                    error.getErrorString();
                    RDNABridge.getInstance().submitServerBiometricAuthenticationData(error.getErrorCode(), "", "", attemptsLeft, requestId);
                }
            } else {
                LogLevel missingLevel = LogLevel.LOG_I;
                // With no executor, the reply still includes the parsed attempts count.
                RDNABridge.getInstance().submitServerBiometricAuthenticationData(IdvErrorCode.ERR_IDV_CORE_LIB_NOT_FOUND.intVal, "", "", attemptsLeft, requestId);
            }
        } catch (Exception e) {
            LogLevel errorLevel = LogLevel.LOG_I;
            e.getMessage();
            RDNABridge.getInstance().submitServerBiometricAuthenticationData(IdvErrorCode.ERR_IDV_CORE_LIB_NOT_FOUND.intVal, "", "", attemptsLeft, requestId);
        }
    }

    /**
     * args holds the user id at index 0, the selfie data at index 1 and an Integer request id at
     * index 2.
     */
    public final void requestSelfieBiometricTemplate(Object[] args) {
        LogLevel level = LogLevel.LOG_I;
        try {
            if (CryptoUtil.isExecutorAvailable()) {
                IdvCallbackHandler handler = this.createCallbacks();
                String selfieData = (String) args[1];
                String userID = (String) args[0];
                int requestID = ((Integer) args[2]).intValue();
                // The first two entries of the parsed result become the challenge arguments; a
                // result shorter than two throws, and the catch below then replies with
                // lib-not-found.
                String[] challengeData = RdnaJsonCodec.parseChallengeAuditInfo(selfieData);
                RDNAIDVExecutor.RDNAIDVError error = RDNAIDVExecutor.getInstance().onGetIDVSelfieBiometricTemplate(context.context, selfieData, requestID, userID, challengeData[0], challengeData[1], handler);
                if (error.getErrorCode() != RDNAIDVExecutor.IDVCoreErrorID.IDV_ERROR_NONE.getError()) {

                    error.getErrorCode();
                    error.getErrorString();
                    // An executor error is forwarded with its own code rather than lib-not-found.
                    RDNABridge.getInstance().setIdvSelfieData(error.getErrorCode(), requestID, "", "");
                }
            } else {
                int requestID = ((Integer) args[2]).intValue();
                RDNABridge.getInstance().setIdvSelfieData(IdvErrorCode.ERR_IDV_CORE_LIB_NOT_FOUND.intVal, requestID, "", "");
            }
        } catch (Exception e) {
            LogLevel errorLevel = LogLevel.LOG_I;
    
            e.getMessage();
            // This reads args[2] again, so if that read is what failed in the try, it throws again
            // here and the exception leaves the method.
            int requestID = ((Integer) args[2]).intValue();
            RDNABridge.getInstance().setIdvSelfieData(IdvErrorCode.ERR_IDV_CORE_LIB_NOT_FOUND.intVal, requestID, "", "");
        }
    }

    /**
     * Only this request method leaves out the SDK context; an unavailable executor, an executor
     * error and an exception all end without a reply.
     */
    public final void confirmDocumentSelfieData(String userID) {
        LogLevel level = LogLevel.LOG_I;
        try {
            if (CryptoUtil.isExecutorAvailable()) {
                IdvCallbackHandler handler = this.createCallbacks();
                RDNAIDVExecutor.RDNAIDVError error = RDNAIDVExecutor.getInstance().setIDVDocumentSelfieDataConfirm(userID, handler);
                if (error.getErrorCode() != RDNAIDVExecutor.IDVCoreErrorID.IDV_ERROR_NONE.getError()) {

                    error.getErrorCode();
                    error.getErrorString();
                    return;
                }
            }
        } catch (Exception e) {
            LogLevel errorLevel = LogLevel.LOG_I;
    
            e.getMessage();
        }
    }

    /**
     * requestID goes to the executor and, on error, also acts as the op mode that picks the use
     * case string.
     */
    public final void confirmSelfiePostLoginKyc(int requestID, String userID) {
        LogLevel level = LogLevel.LOG_I;
        try {
            if (CryptoUtil.isExecutorAvailable()) {
                IdvCallbackHandler handler = this.createCallbacks();
                // An executor error goes to the post-login KYC error callback of the op mode's use
                // case.
                RDNAIDVExecutor.RDNAIDVError error = RDNAIDVExecutor.getInstance().getIDVSelfieConfirmationPostLoginKYC(context.context, userID, requestID, handler);
                if (error.getErrorCode() != RDNAIDVExecutor.IDVCoreErrorID.IDV_ERROR_NONE.getError()) {

                    error.getErrorCode();
                    error.getErrorString();
                    reportPostLoginKycError(handler, error, requestID);
                    return;
                }
            }
        } catch (Exception e) {
            LogLevel errorLevel = LogLevel.LOG_I;
    
            e.getMessage();
        }
    }

    public final void requestPalmVerification() {
        try {
            if (!CryptoUtil.isExecutorAvailable()) {
                // The request status claims 100/"Success", while the lib-not-found short code in
                // the second argument carries the actual failure.
                RDNA.RDNARequestStatus ex = new RDNA.RDNARequestStatus(100, "Success");
                RDNA.RDNAError libError = ((WrapperImpl) RDNABridge.getInstance()).lookupError(RDNA.RDNAErrorID.RDNA_ERR_IDV_CORE_LIB_NOT_FOUND.intValue);
                RDNABridge.getInstance().sendPalmVerifyResponse(ex, libError.getShortErrorCode(), "");
                LogLevel level = LogLevel.LOG_I;
                return;
            }
            RDNAIDVExecutor.RDNAIDVCallbacks callbacks = this.createCallbacks();
            // Palm verification takes no request id, so every reply identifies nothing beyond this
            // call.
            RDNAIDVExecutor.RDNAIDVError error = RDNAIDVExecutor.getInstance().initiatePalmVerification(context.context, callbacks);
            if (error.getErrorCode() != RDNAIDVExecutor.IDVCoreErrorID.IDV_ERROR_NONE.getError()) {
                LogLevel level1 = LogLevel.LOG_I;

                error.getErrorCode();
                error.getErrorString();
                // The failure is reported through the palm-verify callback with "false" and an
                // empty trailing string.
                callbacks.onIDVPalmVerifyResponse(
                        new RDNAIDVExecutor.RDNAIDVStatus(error, java.lang.Boolean.toString(false)), "");
                return;
            }
        } catch (Exception e) {
            LogLevel errorLevel = LogLevel.LOG_I;

            e.getMessage();
            // An exception produces the same reply as an unavailable executor.
            RDNA.RDNARequestStatus ex = new RDNA.RDNARequestStatus(100, "Success");
            RDNA.RDNAError libError = ((WrapperImpl) RDNABridge.getInstance()).lookupError(RDNA.RDNAErrorID.RDNA_ERR_IDV_CORE_LIB_NOT_FOUND.intValue);
            RDNABridge.getInstance().sendPalmVerifyResponse(ex, libError.getShortErrorCode(), "");
        }
    }

    /**
     * An unavailable executor and an exception both answer through setUserData with empty strings.
     * An executor error answers there with its own error code.
     */
    public final void submitServerBiometricOptIn(String userID, String selfieData, String signedMessage, String privateKey) {
        try {
            if (!CryptoUtil.isExecutorAvailable()) {
                LogLevel ex = LogLevel.LOG_I;
                // With no executor, the reply is the lib-not-found code followed by two empty
                // strings.
                RDNABridge.getInstance().setIdvBiometricOptInResponse(IdvErrorCode.ERR_IDV_CORE_LIB_NOT_FOUND.intVal, "", "");
                return;
            }
            IdvCallbackHandler callbacks = this.createCallbacks();
            RDNAIDVExecutor.RDNAIDVError error = RDNAIDVExecutor.getInstance().getIDVSelfieDataForServerBiometricOptIn(context.context, selfieData, userID, signedMessage, privateKey, callbacks);
            if (error.getErrorCode() != RDNAIDVExecutor.IDVCoreErrorID.IDV_ERROR_NONE.getError()) {
                LogLevel es = LogLevel.LOG_I;

                error.getErrorCode();
                error.getErrorString();
                // The executor's own code replaces lib-not-found here.
                RDNABridge.getInstance().setIdvBiometricOptInResponse(error.getErrorCode(), "", "");
                return;
            }
        } catch (Exception e) {
            LogLevel errorLevel = LogLevel.LOG_I;
    
            e.getMessage();
            RDNABridge.getInstance().setIdvBiometricOptInResponse(IdvErrorCode.ERR_IDV_CORE_LIB_NOT_FOUND.intVal, "", "");
        }
    }

    /**
     * The message comes before userID here, and the executor expects message, userID, requestId,
     * documentID and documentType in that order.
     */
    public final void initiateAdditionalDocumentScan(int requestId, String message,String userID, String documentID, String documentType) {
        try {
            if (!CryptoUtil.isExecutorAvailable()) {
                RDNA.RDNARequestStatus ex = new RDNA.RDNARequestStatus(100, "Success");
                // Sends status 100/"Success" with the lib-not-found code, and echoes the caller's
                // message so the reply can be matched to the request.
                RDNABridge.getInstance().sendAdditionalDocumentScanResponse(requestId, IdvErrorCode.ERR_IDV_CORE_LIB_NOT_FOUND.intVal, ex, message, "");
                LogLevel level = LogLevel.LOG_I;
                return;
            }
            RDNAIDVExecutor.RDNAIDVCallbacks callbacks = this.createCallbacks();
            RDNAIDVExecutor.RDNAIDVError error = RDNAIDVExecutor.getInstance().initiateAdditionalIDVDocumentScan(context.context, message, userID,
                    requestId, documentID, documentType, callbacks);
            if (error.getErrorCode() != RDNAIDVExecutor.IDVCoreErrorID.IDV_ERROR_NONE.getError()) {
                LogLevel level1 = LogLevel.LOG_I;

                error.getErrorCode();
                error.getErrorString();
                // Failure is reported through the additional-scan result callback, with "false" as
                // the status payload.
                callbacks.onAdditionalDocumentScanResult(message, "", requestId,
                                new RDNAIDVExecutor.RDNAIDVStatus(error, java.lang.Boolean.toString(false)));
                return;
            }
        } catch (Exception e) {
            LogLevel errorLevel = LogLevel.LOG_I;

            e.getMessage();
            RDNA.RDNARequestStatus ex = new RDNA.RDNARequestStatus(100, "Success");
            RDNABridge.getInstance().sendAdditionalDocumentScanResponse(requestId, IdvErrorCode.ERR_IDV_CORE_LIB_NOT_FOUND.intVal, ex, message, "");
        }
    }

    public final void performAgentBasedKyc(int requestID, String message, String userID, String documentID, String documentType, String userData) {
        try {
            // When the executor is unavailable, the bridge is answered with the lib-not-found
            // code.
            if (!CryptoUtil.isExecutorAvailable()) {
                LogLevel ex = LogLevel.LOG_I;
                RDNABridge.getInstance().clearRequestData(IdvErrorCode.ERR_IDV_CORE_LIB_NOT_FOUND.intVal, requestID, "", "false");
                return;
            }
            RDNAIDVExecutor.RDNAIDVCallbacks callbacks = this.createCallbacks();
            // userData is passed right after message, ahead of the user and document identifiers.
            RDNAIDVExecutor.RDNAIDVError error = RDNAIDVExecutor.getInstance().performIDVAgentBasedKYC(context.context, message, userData,
                    userID, requestID, documentID, documentType, callbacks);
            if (error.getErrorCode() != RDNAIDVExecutor.IDVCoreErrorID.IDV_ERROR_NONE.getError()) {
                LogLevel level1 = LogLevel.LOG_I;

                error.getErrorCode();
                error.getErrorString();
                // The third argument here is documentType, as in the other scan failures.
                callbacks.onIDVDocumentScan(
                        new RDNAIDVExecutor.RDNAIDVStatus(error, java.lang.Boolean.toString(false)), requestID, documentType);
                return;
            }
        } catch (Exception e) {
            // An exception here sends no reply, unlike performActivatedCustomerKyc, whose catch
            // answers through clearRequestData.
            LogLevel level = LogLevel.LOG_I;

            e.getMessage();
        }
    }

    /** Hands an executor error to the post-login KYC error callback, under the op mode's use case. */
    private static void reportPostLoginKycError(IdvCallbackHandler handler, RDNAIDVExecutor.RDNAIDVError error, int opMode) {
        // For example, an opMode equal to RDNA_IDV_API_BIOMETRIC_AND_DOCUMENT_SCAN.intValue
        // selects "RDNA_IDV_POSTLOGIN_KYC"; any other value, including an ordinary request id,
        // selects "RDNA_IDV_POSTLOGIN_AGENT_KYC".
        handler.onIDVPostLoginKYCError(new RDNAIDVExecutor.RDNAIDVStatus(error, ""), opMode,
                opMode == RDNA.RDNAChallengeOpMode.RDNA_IDV_API_BIOMETRIC_AND_DOCUMENT_SCAN.intValue
                        ? "RDNA_IDV_POSTLOGIN_KYC" : "RDNA_IDV_POSTLOGIN_AGENT_KYC", "", "");
    }

    /**
     * The handler is built with a reference to this dispatcher and is also an RDNAIDVCallbacks,
     * which is why callers can store it under either type.
     */
    public final IdvCallbackHandler createCallbacks() {
        IdvCallbackHandler handler = null;
        try {
            handler = new IdvCallbackHandler(this);
            return handler;
        } catch (Exception e) {
            LogLevel errorLevel = LogLevel.LOG_I;
    
            e.getMessage();
            // If the constructor throws, this returns null, and callers pass the result on without
            // checking it.
            return handler;
        }
    }
}
