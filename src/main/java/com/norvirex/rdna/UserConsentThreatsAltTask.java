/*
 * When run, serializes the owner SdkInitState's pendingEvents as threats through
 * RDNABridge.getThreatsJson and sends the JSON to onUserConsentThreats; pendingEvents is read at
 * run time.
 */
package com.norvirex.rdna;

public final class UserConsentThreatsAltTask implements Runnable {
    public final SdkInitState owner;

    public UserConsentThreatsAltTask(SdkInitState sdkInitState) {
        this.owner = sdkInitState;
    }

    @Override
    public final void run() {
        ContextHolder holder = this.owner.owner;
        holder.engine.callbacks.onUserConsentThreats(RDNABridge.getInstance().getThreatsJson((RDNA.RDNAThreat[]) this.owner.pendingEvents.toArray(new RDNA.RDNAThreat[0])));
    }
}
