/*
 * Gives empty defaults for the cancel, start and repeat callbacks, so subclasses must implement
 * only onAnimationEnd.
 */
package io.gallero.sdk.ui

import android.animation.Animator

abstract class SimpleAnimatorListener : Animator.AnimatorListener {
    open fun onAnimationFinished(animation: Animator) {}

    override fun onAnimationCancel(animation: Animator) {}

    override fun onAnimationStart(animation: Animator) {}

    override fun onAnimationRepeat(animation: Animator) {}
}
