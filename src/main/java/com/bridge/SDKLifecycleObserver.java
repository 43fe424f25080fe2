package com.bridge;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import app.security.FocusScanTask;
import app.security.TimerHandler;

/**
 * Observes the app's process: when the app comes to the foreground it posts a FocusScanTask to
 * the monitor's timer handler, which rescans the installed apps.
 */
public final class SDKLifecycleObserver implements LifecycleEventObserver {
    public TimerHandler timerHandler;

    public SDKLifecycleObserver(TimerHandler timerHandler) {
        this.timerHandler = timerHandler;
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_START && timerHandler != null) {
            timerHandler.post(new FocusScanTask(this));
        }
    }
}
