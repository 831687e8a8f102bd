/*
 * Drives an element's polygon toward its target points with spring physics. It builds the springs
 * once and then switches to the main thread to run the animation.
 */
package io.gallero.sdk.ui_v2.barcode.components.ar_tracking

import androidx.dynamicanimation.animation.SpringAnimation

import io.gallero.sdk.ui_v2.common.components.PolyPointWrapper
import io.gallero.sdk.util.view.PolygonViewHelper

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun BarcodeElement<*>.applyPolygonAnimation(
    polygonHelper: PolygonViewHelper
) {
    // Springs are built only once. Later calls reuse them, so new animationPoints have no effect
    // until animators is empty again.
    if (animators.isEmpty()) {
        // Null animationPoints give an empty list, so creation is tried again on the next call.
        this.animators =
            this.animationPoints?.asSequence()?.mapIndexed { index, target ->
                SpringAnimation(
                    this,
                    PolyPointWrapper(index),
                    target
                ).apply {
                    spring.stiffness = 300f
                    // A damping ratio below 1 lets each point overshoot slightly before it
                    // settles.
                    spring.dampingRatio = 0.9f
                }
            }?.toList() ?: emptyList()
    }

    // The polygon animation must run on the main thread, so it is not run on the caller's
    // dispatcher.
    withContext(Dispatchers.Main) {
        this@applyPolygonAnimation.animatePolygonOnMain(polygonHelper)
    }
}
