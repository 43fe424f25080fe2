/*
 * Defers one progress animation of a pattern lock view until the runnable runs. It reads the
 * view's from, to and target values at run time, not at construction.
 */
package com.norvirex.rdna;

import app.security.ProgressAnimationState;

public final class PatternLockRunnable implements Runnable {
    public final RDNAPatternLockView         view;
    public final ProgressAnimationState callback;

    public PatternLockRunnable(RDNAPatternLockView view, ProgressAnimationState progressAnimationCallback) {
        this.view     = view;
        this.callback = progressAnimationCallback;
    }

    @Override
    public final void run() {
        view.animateProgress(view.fromValue, view.toValue, 192L, view.progressTarget, callback, null);
    }
}
