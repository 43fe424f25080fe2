/*
 * Animator listener that runs an optional Runnable when an animation ends, including after a
 * cancel; a null action is simply skipped.
 */
package app.security;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;


public final class EndActionListener extends AnimatorListenerAdapter {
    public final Runnable endAction;

    public EndActionListener(Runnable pin) {
        this.endAction = pin;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        if (this.endAction != null) {
            this.endAction.run();
        }
    }
}
