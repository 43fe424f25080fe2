/*
 * Completes a nudge's shrink back to its minimised size. On start it applies the gravity for the
 * payload's position to the primary container and reports a change starting from FULLSCREEN. On
 * end it hides the minimise control, shows the fullscreen control, detaches from the animation
 * set, reports MINIMISED and recentres the media view. Unlike the fullscreen listener, it leaves
 * container heights as they are.
 */
package com.moengage.inapp.internal.engine

import android.animation.Animator
import android.animation.AnimatorSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import com.moengage.inapp.internal.model.enums.DisplaySize

class ToMinimisedAnimatorListener : Animator.AnimatorListener {
    private val animator: AnimatorSet
    private val fullscreenController: ImageView
    private val helper: NudgesViewEngineHelper
    private val mediaView: View
    private val minimiseController: ImageView
    private val primaryContainer: RelativeLayout

    internal constructor(nudgesViewEngineHelper: NudgesViewEngineHelper, relativeLayout: RelativeLayout, imageView: ImageView, imageView2: ImageView, animatorSet: AnimatorSet, view: View) {
        this.helper = nudgesViewEngineHelper
        this.primaryContainer = relativeLayout
        this.minimiseController = imageView
        this.fullscreenController = imageView2
        this.animator = animatorSet
        this.mediaView = view
    }

    override fun onAnimationEnd(animator: Animator) {
        this.minimiseController.setVisibility(View.GONE)
        this.fullscreenController.setVisibility(View.VISIBLE)
        // Detaching keeps these end steps from running again if the same AnimatorSet is restarted.
        this.animator.removeListener(this)
        val onInAppDisplaySizeChangeListener = this.helper.onInAppDisplaySizeChangeListener
        onInAppDisplaySizeChangeListener?.onDisplaySizeChangeEnd(DisplaySize.MINIMISED)
        val layoutParams = this.mediaView.getLayoutParams() as FrameLayout.LayoutParams
        // Recentres the media in the smaller container.
        layoutParams.gravity = Gravity.CENTER
        this.mediaView.setLayoutParams(layoutParams)
    }

    override fun onAnimationStart(animator: Animator) {
        // Gravity is applied at the start, so it is already in place while the container shrinks;
        // the cast requires the container's parent to be a FrameLayout.
        setLayoutGravity(this.helper.sdkInstance, this.primaryContainer.getLayoutParams() as FrameLayout.LayoutParams, this.helper.payload.position)
        val onInAppDisplaySizeChangeListener = this.helper.onInAppDisplaySizeChangeListener
        onInAppDisplaySizeChangeListener?.onDisplaySizeChangeStart(DisplaySize.FULLSCREEN)
    }

    override fun onAnimationCancel(animator: Animator) {}

    override fun onAnimationRepeat(animator: Animator) {}
}
