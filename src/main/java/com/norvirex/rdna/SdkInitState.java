/*
 * Holds SDK initialization state. It starts in NOT_STARTED with empty listener and pending-event
 * lists, a new progress status, event queue and ThreatConfig, and it keeps the shared lock and the
 * owner's context. The biometric classes act only when both this object and its context are
 * non-null.
 */
package com.norvirex.rdna;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

import app.security.ScanStatus;

public final class SdkInitState {
    public final ArrayList listeners;
    public final Object lock;
    public final RDNA.RDNAInitProgressStatus progressStatus;
    public final ContextHolder owner;
    public final ScanStatus eventQueue;
    public final ArrayList pendingEvents;
    public final Context context;
    public boolean initialized;
    public String appId;
    public String sessionId;
    public ThreatConfig threatConfig;
    public RDNA.RDNAInitState initState;

    public SdkInitState(ContextHolder owner, Object lock) {
        this.initialized = false;
        this.eventQueue = new ScanStatus();
        this.threatConfig = new ThreatConfig();
        this.listeners = new ArrayList();
        this.pendingEvents = new ArrayList();
        this.progressStatus = new RDNA.RDNAInitProgressStatus();
        this.initState = RDNA.RDNAInitState.NOT_STARTED;
        this.owner = owner;
        this.lock = lock;
        new HashMap<>();
        // The context is read once here and stored in a final field, so later changes in the owner
        // aren't seen. If getContext returns null, callers skip registration.
        this.context = owner.getContext();
    }
}
