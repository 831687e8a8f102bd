/*
 * Page modification options: rotation defaults to none, and polygon and filters stay null unless
 * given.
 */
package io.gallero.sdk_wrapper.document.operations.document

import android.graphics.PointF
import io.gallero.sdk.image.ImageRotation
import io.gallero.sdk.imageprocessing.ParametricFilter

data class SBDModifyPageOptions(
    val rotation: ImageRotation = ImageRotation.NONE,
    val polygon: List<PointF>? = null,
    val filters: List<ParametricFilter>? = null,
)
