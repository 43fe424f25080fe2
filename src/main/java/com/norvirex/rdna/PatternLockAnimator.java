/*
 * Moves a point of an RDNAPatternLockView toward a target on each animator frame. It writes the
 * blended coordinates into the shared ProgressAnimationState and invalidates the view so the next
 * draw uses them.
 */
package com.norvirex.rdna;

import android.animation.ValueAnimator;

import app.security.ProgressAnimationState;

public final class PatternLockAnimator implements ValueAnimator.AnimatorUpdateListener {
    public final RDNAPatternLockView view;
    public final ProgressAnimationState state;
    public final float startX;
    public final float targetX;
    public final float startY;
    public final float targetY;

    public PatternLockAnimator(RDNAPatternLockView rDNAPatternLockView, ProgressAnimationState progressAnimationState, float f, float f2, float f3, float f4) {
        this.view = rDNAPatternLockView;
        this.state = progressAnimationState;
        this.startX = f;
        this.targetX = f2;
        this.startY = f3;
        this.targetY = f4;
    }

    @Override // android.animation.ValueAnimator.AnimatorUpdateListener
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        float floatValue = ((Float) valueAnimator.getAnimatedValue()).floatValue();
        // The animated value must be a Float and acts as the blend fraction: 0 gives the start and
        // 1 the target. For example, startX 10 and targetX 50 at 0.25 give 0.75*10 + 0.25*50 = 20.
        // The x result goes to startProgress and the y result to endProgress.
        float f = 1.0f - floatValue;
        // Interpolate the line end point between its start and target positions
        this.state.startProgress = (this.startX * f) + (this.targetX * floatValue);
        this.state.endProgress = (f * this.startY) + (floatValue * this.targetY);
        this.view.invalidate();
    }
}
