/*
 * Listens for threat-scan session state changes and, when a category's session ends, marks that
 * category's initialization as completed through the bridge singleton. Any other state is ignored.
 */
package com.norvirex.rdna;

import app.security.Reportable;
import app.security.SessionState;
import app.security.ThreatCategory;

public final class InitCompletionListener implements Reportable {
    public final ThreatManager threatManager;

    public InitCompletionListener(ThreatManager threatManager) {
        this.threatManager = threatManager;
    }

    @Override
    public final void onStateChanged(ThreatCategory subsection, SessionState sessionStatus) {
        // The category picks the argument slot: application first, device second, network third.
        // The other slots and the fourth are passed as null.
        if (sessionStatus == SessionState.ENDED) {
            if (subsection == ThreatCategory.DEVICE) {
                ((WrapperImpl) RDNABridge.getInstance()).updateInitProgress(null, RDNA.RDNAInitState.COMPLETED, null, null);
            } else if (subsection == ThreatCategory.APPLICATION) {
                ((WrapperImpl) RDNABridge.getInstance()).updateInitProgress(RDNA.RDNAInitState.COMPLETED, null, null, null);
            } else if (subsection == ThreatCategory.NETWORK) {
                ((WrapperImpl) RDNABridge.getInstance()).updateInitProgress(null, null, RDNA.RDNAInitState.COMPLETED, null);
            }
        }
    }
}
