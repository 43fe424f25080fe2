/*
 * Animator listener that, when an animation ends, clears the owning ProgressAnimationState's
 * animator field, so the owner stops referring to an animator that has already finished.
 */
package app.security;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class AnimationEndClearer extends AnimatorListenerAdapter {
    public final ProgressAnimationState owner;

    public AnimationEndClearer(ProgressAnimationState progressAnimationState) {
        this.owner = progressAnimationState;
    }

    @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
    public final void onAnimationEnd(Animator animator) {
        this.owner.animator = null;
    }
}
