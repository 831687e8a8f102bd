package io.gallero.sdk.ui_v2.barcode.components.ar_tracking

import android.animation.ValueAnimator

/**
 * Starts the given frame animator right away on the caller's thread.
 */
internal fun startFrameAnimator(frameAnimator: ValueAnimator) {
    frameAnimator.start()
}
