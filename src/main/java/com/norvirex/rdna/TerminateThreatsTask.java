/*
 * When run, turns the captured threat list into an RDNAThreat array, serializes it with
 * RDNABridge.getThreatsJson, and passes the JSON to the engine callbacks' onTerminateWithThreats.
 * The list is read at run time.
 */
package com.norvirex.rdna;

import java.util.ArrayList;
import java.util.List;

public final class TerminateThreatsTask implements Runnable {
    public final SdkInitState owner;
    public final List threats;

    public TerminateThreatsTask(SdkInitState sdkInitState, ArrayList arrayList) {
        this.owner = sdkInitState;
        this.threats = arrayList;
    }

    @Override
    public final void run() {
        ContextHolder holder = this.owner.owner;
        holder.engine.callbacks.onTerminateWithThreats(RDNABridge.getInstance().getThreatsJson((RDNA.RDNAThreat[]) this.threats.toArray(new RDNA.RDNAThreat[0])));
    }
}
