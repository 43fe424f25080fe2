/*
 * On run, converts the owner's pendingEvents into an RDNAThreat array, gets its JSON from
 * RDNABridge.getThreatsJson and reports it through the engine callbacks' onUserConsentThreats.
 */
package com.norvirex.rdna;

public final class UserConsentThreatsTask implements Runnable {
    public final SdkInitState owner;

    public UserConsentThreatsTask(SdkInitState sdkInitState) {
        this.owner = sdkInitState;
    }

    @Override
    public final void run() {
        ContextHolder holder = this.owner.owner;
        holder.engine.callbacks.onUserConsentThreats(RDNABridge.getInstance().getThreatsJson((RDNA.RDNAThreat[]) this.owner.pendingEvents.toArray(new RDNA.RDNAThreat[0])));
    }
}
