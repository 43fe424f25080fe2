/*
 * Handles the cleanup_request broadcast sent by BiometricChallenge.onCleanup. It unregisters the
 * activity's receiver and then cancels the prompt of its RDNABiometricActivity. Intents that are
 * null or carry another action are ignored.
 */
package com.norvirex.rdna;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.security.LogLevel;
import app.security.ReceiverRegistry;

public final class CleanupReceiver extends BroadcastReceiver {
    public final RDNABiometricActivity activity;

    public CleanupReceiver(RDNABiometricActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent != null ? intent.getAction() : null;
        if (action == null || !action.equals("com.norvirex.rdna.cleanup_request")) {
            LogLevel level = LogLevel.LOG_I;
            return;
        }

        LogLevel level = LogLevel.LOG_I;

        if (((WrapperImpl) RDNABridge.getInstance()).sdkState != null
                && ((WrapperImpl) RDNABridge.getInstance()).sdkState.context != null) {
            ReceiverRegistry registry = ReceiverRegistry.getInstance();
            // The lookup uses the activity's cleanupReceiver field rather than this object, so
            // removal depends on that field holding the instance that was registered.
            CleanupReceiver receiver = this.activity.cleanupReceiver;
            if (registry.receivers.contains(receiver)) {
                // Unregister the activity's receiver from the application context
                ReceiverRegistry registryInstance = ReceiverRegistry.getInstance();
                Context appContext = ((WrapperImpl) RDNABridge.getInstance()).sdkState.context;
                CleanupReceiver registered = this.activity.cleanupReceiver;
                // The null guard keeps unregisterReceiver from being called with a null receiver.
                if (registered != null && registryInstance.receivers.contains(registered)) {
                    registryInstance.receivers.remove(registered);
                    appContext.getApplicationContext().unregisterReceiver(registered);
                    registryInstance.receivers.size();
                }
            }
        }

        // cancelPrompt runs even when no SDK context exists and nothing was unregistered.
        this.activity.cancelPrompt();
    }
}
