/*
 * When run, copies the SDK state's pendingEvents into an RDNAThreat array. It turns that array
 * into JSON through RDNABridge.getThreatsJson and hands the JSON to the owner engine's
 * onUserConsentThreats callback.
 */
package com.norvirex.rdna;

/**
 * Passes the pending threats to the user consent callback
 */
public final class ThreatConsentNotifier implements Runnable {
    public final SdkInitState context;

    public ThreatConsentNotifier(SdkInitState context) {
        this.context = context;
    }

    @Override
    public final void run() {
        (context.owner)
                .engine.callbacks.onUserConsentThreats(
                RDNABridge.getInstance().getThreatsJson((RDNA.RDNAThreat[]) context.pendingEvents.toArray(new RDNA.RDNAThreat[0]))
        );
    }
}
