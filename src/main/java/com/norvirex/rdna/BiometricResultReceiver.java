/*
 * Receives the result broadcast for one BiometricChallenge, unregisters itself and passes the
 * outcome to BiometricChallenge.dispatchResult. A RESULT_ACTION intent supplies the status and
 * error ID. Any other intent, including null, is reported as a system cancel with status 0. On
 * both paths the receiver is first removed from ReceiverRegistry and from the application context,
 * when the SDK context exists, and only then is the result dispatched.
 */
package com.norvirex.rdna;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.security.LogLevel;
import app.security.ReceiverRegistry;

public final class BiometricResultReceiver extends BroadcastReceiver {

    /**
     * The challenge that owns this receiver. Its resultReceiver field locates the registered
     * instance, and the challenge is also the target of the dispatch.
     */
    public final BiometricChallenge owner;

    public BiometricResultReceiver(BiometricChallenge owner) {
        this.owner = owner;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent != null ? intent.getAction() : null;
        if (action != null && action.equals(BiometricChallenge.RESULT_ACTION)) {

            // When an extra is missing, status falls back to 0 (the cancel path in dispatchResult)
            // and the error ID falls back to 2.
            int resultStatus = intent.getIntExtra(BiometricChallenge.EXTRA_STATUS, 0);
            int errorId = intent.getIntExtra(BiometricChallenge.EXTRA_ERROR_ID, 2);
            String errorMsg = intent.getStringExtra(BiometricChallenge.EXTRA_ERROR_MSG);

            LogLevel level = LogLevel.LOG_I;

            // Unregister the result receiver from the application context
            BiometricChallenge challenge = this.owner;
            // Removal happens only if the SDK state and context exist and the registry still holds
            // the receiver. The registry list entry and the application-context registration are
            // removed together so the two stay in step.
            if (((WrapperImpl) RDNABridge.getInstance()).sdkState != null
                    && ((WrapperImpl) RDNABridge.getInstance()).sdkState.context != null) {
                ReceiverRegistry registry = ReceiverRegistry.getInstance();
                BiometricResultReceiver receiver = challenge.resultReceiver;
                if (registry.receivers.contains(receiver)) {
                    ReceiverRegistry registryInstance = ReceiverRegistry.getInstance();
                    Context appContext = ((WrapperImpl) RDNABridge.getInstance()).sdkState.context;
                    BiometricResultReceiver registered = challenge.resultReceiver;
                    if (registered != null && registryInstance.receivers.contains(registered)) {
                        registryInstance.receivers.remove(registered);
                        appContext.getApplicationContext().unregisterReceiver(registered);
                        registryInstance.receivers.size();
                    }
                }
            }
            BiometricChallenge.dispatchResult(this.owner, resultStatus, errorId);
            return;
        }
        // Reached for a null intent, a null action or any other action.
        LogLevel level = LogLevel.LOG_I;

        BiometricChallenge challenge = this.owner;
        if (((WrapperImpl) RDNABridge.getInstance()).sdkState != null
                && ((WrapperImpl) RDNABridge.getInstance()).sdkState.context != null) {
            ReceiverRegistry registry = ReceiverRegistry.getInstance();
            BiometricResultReceiver receiver = challenge.resultReceiver;
            if (registry.receivers.contains(receiver)) {
                ReceiverRegistry registryInstance = ReceiverRegistry.getInstance();
                Context appContext = ((WrapperImpl) RDNABridge.getInstance()).sdkState.context;
                BiometricResultReceiver registered = challenge.resultReceiver;
                if (registered != null && registryInstance.receivers.contains(registered)) {
                    registryInstance.receivers.remove(registered);
                    appContext.getApplicationContext().unregisterReceiver(registered);
                    LogLevel removedLevel = LogLevel.LOG_I;
                    registryInstance.receivers.size();
                }
                LogLevel checkedLevel = LogLevel.LOG_I;
            }
        }

        // A broadcast that isn't a result still produces an outcome, reported as a system cancel
        // with status 0.
        BiometricChallenge.dispatchResult(this.owner, 0,
                RDNA.RDNAErrorID.RDNA_ERR_LDA_BIOMETRIC_CANCELLED_BY_SYSTEM.intValue);
    }
}
