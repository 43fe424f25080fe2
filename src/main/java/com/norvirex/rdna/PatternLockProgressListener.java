/*
 * Copies each animator frame's Float value into the shared state's progress field and invalidates
 * the view so the next draw uses it; a non-Float animated value makes the cast fail.
 */
package com.norvirex.rdna;

import android.animation.ValueAnimator;

import app.security.ProgressAnimationState;

public final class PatternLockProgressListener implements ValueAnimator.AnimatorUpdateListener {
    public final RDNAPatternLockView view;
    public final ProgressAnimationState state;

    public PatternLockProgressListener(RDNAPatternLockView rDNAPatternLockView, ProgressAnimationState progressAnimationState) {
        this.view = rDNAPatternLockView;
        this.state = progressAnimationState;
    }

    @Override // android.animation.ValueAnimator.AnimatorUpdateListener
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        this.state.progress = ((Float) valueAnimator.getAnimatedValue()).floatValue();
        this.view.invalidate();
    }
}
