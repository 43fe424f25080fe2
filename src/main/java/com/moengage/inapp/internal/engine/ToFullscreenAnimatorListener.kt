/*
 * Finishes a nudge's growth to fullscreen when its animation set ends. At start it only tells the
 * helper's optional size-change listener that the change begins. At end it stretches the primary
 * container and the media container's parent to full height, swaps the two controls, detaches
 * itself, reports FULLSCREEN and recentres the media view. The casts to FrameLayout.LayoutParams
 * need the primary container and media view to sit inside FrameLayouts.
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

class ToFullscreenAnimatorListener : Animator.AnimatorListener {
    private val animator: AnimatorSet
    private val fullscreenController: ImageView
    private val helper: NudgesViewEngineHelper
    private val mediaContainer: FrameLayout
    private val mediaView: View
    private val minimiseController: ImageView
    private val primaryContainer: RelativeLayout

    internal constructor(nudgesViewEngineHelper: NudgesViewEngineHelper, relativeLayout: RelativeLayout, frameLayout: FrameLayout, imageView: ImageView, imageView2: ImageView, animatorSet: AnimatorSet, view: View) {
        this.helper = nudgesViewEngineHelper
        this.primaryContainer = relativeLayout
        this.mediaContainer = frameLayout
        this.fullscreenController = imageView
        this.minimiseController = imageView2
        this.animator = animatorSet
        this.mediaView = view
    }

    override fun onAnimationEnd(animator: Animator) {
        val layoutParams = this.primaryContainer.getLayoutParams() as FrameLayout.LayoutParams
        // OR-ing keeps the existing horizontal gravity bits.
        layoutParams.gravity = layoutParams.gravity or Gravity.TOP
        // -1 is MATCH_PARENT, so the container takes its parent's full height.
        layoutParams.height = -1
        this.primaryContainer.setLayoutParams(layoutParams)
        val parentView = this.mediaContainer.getParent() as View
        val parentLayoutParams = parentView.getLayoutParams()
        // The media container's parent gets the same MATCH_PARENT height; it is only cast to View,
        // so any parent type works.
        parentLayoutParams.height = -1
        parentView.setLayoutParams(parentLayoutParams)
        // The fullscreen control hides and the minimise control shows.
        this.fullscreenController.setVisibility(View.GONE)
        this.minimiseController.setVisibility(View.VISIBLE)
        // Once removed, this listener does not run again if the same AnimatorSet is restarted,
        // unless it is added back.
        this.animator.removeListener(this)
        val onInAppDisplaySizeChangeListener = this.helper.onInAppDisplaySizeChangeListener
        onInAppDisplaySizeChangeListener?.onDisplaySizeChangeEnd(DisplaySize.FULLSCREEN)
        val mediaViewLayoutParams = this.mediaView.getLayoutParams() as FrameLayout.LayoutParams
        // Recentres the media in the enlarged container.
        mediaViewLayoutParams.gravity = Gravity.CENTER
        this.mediaView.setLayoutParams(mediaViewLayoutParams)
    }

    override fun onAnimationStart(animator: Animator) {
        val onInAppDisplaySizeChangeListener = this.helper.onInAppDisplaySizeChangeListener
        // The start callback reports the size being left, MINIMISED, while the end callback
        // reports the new size, FULLSCREEN.
        onInAppDisplaySizeChangeListener?.onDisplaySizeChangeStart(DisplaySize.MINIMISED)
    }

    override fun onAnimationCancel(animator: Animator) {}

    override fun onAnimationRepeat(animator: Animator) {}
}
