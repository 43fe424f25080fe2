/*
 * Turns biometric result broadcasts into status reports on BiometricAuthManager.
 * registerResultReceiver registers the BiometricResultReceiver created in the constructor for
 * RESULT_ACTION, but only when the SDK state and its context exist. That receiver later calls
 * dispatchResult, which casts callback to BiometricErrorCallback and reports using its manager,
 * totp flag and prompt settings. onCleanup sets callback to null, broadcasts a cleanup request and
 * then calls the inherited unregisterReceiver2. callback therefore has to be set before a result
 * arrives.
 */
package com.norvirex.rdna;

import android.content.Intent;
import android.content.IntentFilter;

import app.security.LogLevel;
import app.security.ReceiverRegistry;
import app.security.ThreatMarker;

public final class BiometricChallenge extends AbstractChallenge {

    /**
     * BiometricResultReceiver reads the status, error ID and message from intents that carry this
     * action under these extra keys.
     */
    public static final String RESULT_ACTION = "com.norvirex.rdna.send.biometric.result";
    public static final String EXTRA_STATUS = "SendBiometricResultStatus";
    public static final String EXTRA_ERROR_ID = "SendBiometricResultErrorID";
    public static final String EXTRA_ERROR_MSG = "SendBiometricResultMessage";
    /**
     * Created once per challenge. Because the same object is reused, the registry contains check
     * in registerResultReceiver matches on later calls and skips a second registration.
     */
    public final BiometricResultReceiver resultReceiver;
    /**
     * Must be a BiometricErrorCallback whenever a result is dispatched, because dispatchResult
     * casts it. onCleanup resets it to null.
     */
    public ThreatMarker callback;

    public BiometricChallenge(ChallengeData params) {
        super(params);
        this.resultReceiver = new BiometricResultReceiver(this);
    }

    /**
     * Nothing is registered when there is no SDK state or context, and then no result broadcast
     * can reach this challenge.
     */
    public final void registerResultReceiver() {
        WrapperImpl wrapperRdna = (WrapperImpl) RDNABridge.getInstance();
        SdkInitState sdkInitState = wrapperRdna.sdkState;
        if (sdkInitState != null && sdkInitState.context != null) {
            if (!ReceiverRegistry.getInstance().receivers.contains(this.resultReceiver)) {
                ReceiverRegistry.getInstance().registerReceiver(((WrapperImpl) RDNABridge.getInstance()).sdkState.context, this.resultReceiver, new IntentFilter(RESULT_ACTION));
                LogLevel level = LogLevel.LOG_I;
            }
        }
    }

    /**
     * Status 0 means the prompt ended without success and reports one of three cancel codes.
     * Status -1 means success and reports code 0 with BiometricAuthenticationSuccess. Any other
     * status reports nothing. Example: status 0 with the user-cancel error ID reports
     * RDNA_ERR_LDA_BIOMETRIC_CANCELLED_BY_USER.
     */
    public static void dispatchResult(BiometricChallenge challenge, int status, int errorId) {

        LogLevel level = LogLevel.LOG_I;
        // On this path a null callback means nothing is reported, which is what happens after
        // onCleanup has cleared it.
        if (status == 0) {
            ThreatMarker callback = challenge.callback;
            if (callback != null) {
                if (errorId == RDNA.RDNAErrorID.RDNA_ERR_LDA_BIOMETRIC_LOCKED_OUT.intValue) {
                    BiometricErrorCallback errorCallback = (BiometricErrorCallback) callback;
                    int errorCode = RDNA.RDNAErrorID.RDNA_ERR_LDA_BIOMETRIC_LOCKED_OUT.intValue;
                    String message = "BiometricAuthenticationCancelled";
                    boolean isTotp = errorCallback.totp;
                    BiometricAuthManager.reportStatus(errorCallback.manager, errorCode, message, isTotp, errorCallback.promptConfig.ldaCapabilities, errorCallback.promptConfig.opMode);
                } else if (errorId == RDNA.RDNAErrorID.RDNA_ERR_LDA_BIOMETRIC_CANCELLED_BY_USER.intValue) {
                    BiometricErrorCallback errorCallback = (BiometricErrorCallback) callback;
                    int errorCode = RDNA.RDNAErrorID.RDNA_ERR_LDA_BIOMETRIC_CANCELLED_BY_USER.intValue;
                    String message = "BiometricAuthenticationCancelled";
                    boolean isTotp = errorCallback.totp;
                    BiometricAuthManager.reportStatus(errorCallback.manager, errorCode, message, isTotp, errorCallback.promptConfig.ldaCapabilities, errorCallback.promptConfig.opMode);
                } else {
                    BiometricErrorCallback errorCallback = (BiometricErrorCallback) callback;
                    int errorCode = RDNA.RDNAErrorID.RDNA_ERR_LDA_BIOMETRIC_CANCELLED_BY_SYSTEM.intValue;
                    String message = "BiometricAuthenticationCancelled";
                    boolean isTotp = errorCallback.totp;
                    BiometricAuthManager.reportStatus(errorCallback.manager, errorCode, message, isTotp, errorCallback.promptConfig.ldaCapabilities, errorCallback.promptConfig.opMode);
                }
            }
        } else if (status == -1) {
            BiometricErrorCallback successCallback = (BiometricErrorCallback) challenge.callback;
            int errorCode = 0;
            String message = "BiometricAuthenticationSuccess";
            boolean isTotp = successCallback.totp;
            BiometricAuthManager.reportStatus(successCallback.manager, errorCode, message, isTotp, successCallback.promptConfig.ldaCapabilities, successCallback.promptConfig.opMode);
        }
    }

    @Override
    public final void onCleanup() {
        LogLevel level = LogLevel.LOG_I;
        this.callback = null;
        Intent intent = new Intent();
        intent.setAction("com.norvirex.rdna.cleanup_request");

        WrapperImpl wrapperRdna = (WrapperImpl) RDNABridge.getInstance();
        if (wrapperRdna.sdkState != null && ((WrapperImpl) RDNABridge.getInstance()).sdkState.context != null) {
            ReceiverRegistry.getInstance();
            ReceiverRegistry.sendBroadcastIntent(((WrapperImpl) RDNABridge.getInstance()).sdkState.context, intent);
        }
        unregisterReceiver2();
    }
}
