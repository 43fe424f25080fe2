package com.norvirex.rdna;

import android.content.Intent;
import android.content.IntentFilter;

import security.LogLevel;
import app.security.ReceiverRegistry;
import app.security.ThreatMarker;

public final class BiometricChallenge extends AbstractChallenge {

    public static final String RESULT_ACTION = "com.norvirex.rdna.send.biometric.result";
    public static final String EXTRA_STATUS = "SendBiometricResultStatus";
    public static final String EXTRA_ERROR_ID = "SendBiometricResultErrorID";
    public static final String EXTRA_ERROR_MSG = "SendBiometricResultMessage";
    public final BiometricResultReceiver resultReceiver;
    public ThreatMarker callback;

    public BiometricChallenge(ChallengeData params) {
        super(params);
        this.resultReceiver = new BiometricResultReceiver(this);
    }

    public final void registerResultReceiver() {
        WrapperImpl wrapperRdna = (WrapperImpl) RDNABridge.getInstance();
        SdkInitState sdkInitState = wrapperRdna.sdkInitState;
        if (sdkInitState != null && sdkInitState.context != null) {
            if (!ReceiverRegistry.getInstance().receivers.contains(this.resultReceiver)) {
                ReceiverRegistry.getInstance().registerReceiver(((WrapperImpl) RDNABridge.getInstance()).sdkInitState.context, this.resultReceiver, new IntentFilter(RESULT_ACTION));
                LogLevel level = LogLevel.LOG_I;
            }
        }
    }

    public static void dispatchResult(BiometricChallenge challenge, int status, int errorId) {

        LogLevel level = LogLevel.LOG_I;
        if (status == 0) {
            ThreatMarker callback = challenge.callback;
            if (callback != null) {
                if (errorId == RDNA.RDNAErrorID.RDNA_ERR_LDA_BIOMETRIC_LOCKED_OUT.intValue) {
                    BiometricAuthCallback errorCallback = (BiometricAuthCallback) callback;
                    int errorCode = RDNA.RDNAErrorID.RDNA_ERR_LDA_BIOMETRIC_LOCKED_OUT.intValue;
                    String message = "BiometricAuthenticationCancelled";
                    boolean isTotp = errorCallback.totp;
                    BiometricAuthManager.dispatchAuthStatus(errorCallback.owner, errorCode, message, isTotp, errorCallback.params.ldaCapabilities, errorCallback.params.opMode);
                } else if (errorId == RDNA.RDNAErrorID.RDNA_ERR_LDA_BIOMETRIC_CANCELLED_BY_USER.intValue) {
                    BiometricAuthCallback errorCallback = (BiometricAuthCallback) callback;
                    int errorCode = RDNA.RDNAErrorID.RDNA_ERR_LDA_BIOMETRIC_CANCELLED_BY_USER.intValue;
                    String message = "BiometricAuthenticationCancelled";
                    boolean isTotp = errorCallback.totp;
                    BiometricAuthManager.dispatchAuthStatus(errorCallback.owner, errorCode, message, isTotp, errorCallback.params.ldaCapabilities, errorCallback.params.opMode);
                } else {
                    BiometricAuthCallback errorCallback = (BiometricAuthCallback) callback;
                    int errorCode = RDNA.RDNAErrorID.RDNA_ERR_LDA_BIOMETRIC_CANCELLED_BY_SYSTEM.intValue;
                    String message = "BiometricAuthenticationCancelled";
                    boolean isTotp = errorCallback.totp;
                    BiometricAuthManager.dispatchAuthStatus(errorCallback.owner, errorCode, message, isTotp, errorCallback.params.ldaCapabilities, errorCallback.params.opMode);
                }
            }
        } else if (status == -1) {
            BiometricAuthCallback successCallback = (BiometricAuthCallback) challenge.callback;
            int errorCode = 0;
            String message = "BiometricAuthenticationSuccess";
            boolean isTotp = successCallback.totp;
            BiometricAuthManager.dispatchAuthStatus(successCallback.owner, errorCode, message, isTotp, successCallback.params.ldaCapabilities, successCallback.params.opMode);
        }
    }

    @Override
    public final void onCleanup() {
        LogLevel level = LogLevel.LOG_I;
        this.callback = null;
        Intent intent = new Intent();
        intent.setAction("com.norvirex.rdna.cleanup_request");

        WrapperImpl wrapperRdna = (WrapperImpl) RDNABridge.getInstance();
        if (wrapperRdna.sdkInitState != null && ((WrapperImpl) RDNABridge.getInstance()).sdkInitState.context != null) {
            ReceiverRegistry.getInstance();
            ReceiverRegistry.sendBroadcastIntent(((WrapperImpl) RDNABridge.getInstance()).sdkInitState.context, intent);
        }
        finishCleanup();
    }
}
