/*
 * Does the same as ThreatConsentNotifier. When run, it converts pendingEvents to an RDNAThreat
 * array, builds JSON through RDNABridge and passes it to onUserConsentThreats.
 */
package com.norvirex.rdna;

/**
 * Passes the pending threats to the user consent callback
 */
public final class ThreatConsentTask implements Runnable {
    public final SdkInitState context;

    public ThreatConsentTask(SdkInitState context) {
        this.context = context;
    }

    /**
     * The pending events must all be RDNAThreat instances, or toArray throws ArrayStoreException.
     */
    @Override
    public final void run() {
        (context.owner)
                .engine.callbacks.onUserConsentThreats(
                RDNABridge.getInstance().getThreatsJson((RDNA.RDNAThreat[]) context.pendingEvents.toArray(new RDNA.RDNAThreat[0]))
        );
    }
}
