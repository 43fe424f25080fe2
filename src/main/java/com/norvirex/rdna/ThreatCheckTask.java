/*
 * Takes the threat lists from one scan and, if a threat session is active, hands a single list to
 * the threat processor for evaluation with user action awaited. Which list is sent depends on the
 * session's config flags.
 */
package com.norvirex.rdna;

import java.util.ArrayList;
import java.util.List;

public final class ThreatCheckTask implements Runnable {
    public final ThreatManager threatManager;
    public final List appThreats;
    public final List systemThreats;
    public final List networkThreats;
    public final String sessionId;

    public ThreatCheckTask(ThreatManager threatManager, ArrayList appThreats, ArrayList systemThreats, ArrayList networkThreats, String sessionId) {
        this.threatManager = threatManager;
        this.appThreats = appThreats;
        this.systemThreats = systemThreats;
        this.networkThreats = networkThreats;
        this.sessionId = sessionId;
    }

    @Override // java.lang.Runnable
    public final void run() {
        List eventsToProcess;
        try {
            if (this.threatManager.session != null) {
                ThreatConfig threatConfig = this.threatManager.session.threatConfig;
                if (!threatConfig.includeAppThreats || this.appThreats == null) {
                    eventsToProcess = null;
                } else {
                    eventsToProcess = this.appThreats;
                }
                // Each enabled non-null list overwrites the earlier choice, so network beats
                // system and system beats app. For example, with all three enabled and present,
                // only networkThreats is sent.
                if (threatConfig.includeSystemThreats && this.systemThreats != null) {
                    eventsToProcess = this.systemThreats;
                }
                if (threatConfig.includeNetworkThreats && this.networkThreats != null) {
                    eventsToProcess = this.networkThreats;
                }
                // Nothing is evaluated when no enabled category supplied a list.
                if (eventsToProcess != null) {
                    ThreatProcessor.getInstance().evaluateThreats(this.threatManager.session, eventsToProcess, true, this.threatManager.session.threatConfig.downloadOnly, this.sessionId);
                }
            }
        } catch (Exception e) {
        }
    }
}
