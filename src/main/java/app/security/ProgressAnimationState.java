/*
 * Mutable holder for an animated progress value, its start and end, and the driving animator.
 */
package app.security;

import android.animation.ValueAnimator;

public final class ProgressAnimationState {
    public float progress;
    /**
     * Float.MIN_VALUE is the smallest positive float, not a negative value.
     */
    public float startProgress = Float.MIN_VALUE;
    public float endProgress = Float.MIN_VALUE;
    public ValueAnimator animator;

    public static void setProgress(ProgressAnimationState obj, float value) {
        obj.progress = value;
    }
}
