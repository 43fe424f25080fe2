/*
 * Ties each subclass instance to a CleanupReceiver that listens for the
 * "com.norvirex.rdna.cleanup" broadcast, and sends that broadcast with an int reason in the
 * "CleanUpReason" extra. Registration happens in the constructor and goes through
 * ReceiverRegistry, whose receivers list stops the same receiver from being registered twice.
 * unregisterReceiver2 removes the receiver from that list and from the application context. Every
 * operation needs the bridge's SDK state and its context to be present, and does nothing
 * otherwise.
 */
package com.norvirex.rdna;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.HashMap;

import app.security.CleanupReceiver;
import app.security.LogLevel;
import app.security.ReceiverRegistry;

/**
 * Base class for objects that take part in the cleanup broadcast.
 */
public abstract class CleanupReceiverBase {

    public final CleanupReceiver receiver;

    public CleanupReceiverBase() {

        // The receiver must be assigned before registerReceiver, which reads it. Registration runs
        // inside the base constructor, before any subclass field initialisers.
        receiver = new CleanupReceiver(this);

        registerReceiver();
    }

    public static void broadcastCleanup(int reason) {

        Intent intent = new Intent();

        intent.setAction("com.norvirex.rdna.cleanup");

        intent.putExtra("CleanUpReason", reason);

        HashMap instances = WrapperImpl.errorsByCode;
        // Without an SDK state or context the broadcast is dropped silently.
        if (((WrapperImpl) RDNABridge.getInstance()).sdkState != null && ((WrapperImpl) RDNABridge.getInstance()).sdkState.context != null) {
            LogLevel level = LogLevel.LOG_I;
            ReceiverRegistry.getInstance();
            ReceiverRegistry.sendBroadcastIntent(((WrapperImpl) RDNABridge.getInstance()).sdkState.context, intent);
        }

    }

    /**
     * Registers the cleanup broadcast receiver with the intent filter.
     */
    public final void registerReceiver(){
        HashMap instances = WrapperImpl.errorsByCode;
        if (((WrapperImpl) RDNABridge.getInstance()).sdkState != null && ((WrapperImpl) RDNABridge.getInstance()).sdkState.context != null) {
            ReceiverRegistry registry = ReceiverRegistry.getInstance();

            // Registering is skipped when the registry already lists this receiver, so calling
            // registerReceiver again is harmless. If the context was missing at construction, only
            // a later call registers the receiver.
            if (!registry.receivers.contains(receiver)) {

                ReceiverRegistry.getInstance().registerReceiver(((WrapperImpl) RDNABridge.getInstance()).sdkState.context, receiver, new IntentFilter("com.norvirex.rdna.cleanup"));

                LogLevel level = LogLevel.LOG_I;
            }
        }
    }

    /**
     * Unregisters the cleanup broadcast receiver.
     */
    public final void unregisterReceiver2() {
        HashMap instances = WrapperImpl.errorsByCode;
        if (((WrapperImpl) RDNABridge.getInstance()).sdkState != null && ((WrapperImpl) RDNABridge.getInstance()).sdkState.context != null) {
            ReceiverRegistry registry = ReceiverRegistry.getInstance();

            if (registry.receivers.contains(receiver)) {

                ReceiverRegistry currentRegistry = ReceiverRegistry.getInstance();

                Context context = ((WrapperImpl) RDNABridge.getInstance()).sdkState.context;

                CleanupReceiver current = receiver;
                if (current != null && currentRegistry.receivers.contains(current)) {
                    currentRegistry.receivers.remove(current);
                    context.getApplicationContext().unregisterReceiver(current);
                    LogLevel level = LogLevel.LOG_I;
                    currentRegistry.receivers.size();
                }

                LogLevel level = LogLevel.LOG_I;
            }
        }
    }

    /**
     * Left to subclasses; nothing in this class calls it.
     */
    public abstract void onCleanup();

}
