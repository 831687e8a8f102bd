package io.gallero.sdk.ui.camera.util

import android.content.Context
import android.content.res.Configuration
import android.util.Size
import android.view.Surface
import android.view.View

/**
 * Where a camera buffer lands in a view when it is scaled to fit or to fill it.
 */
object ScaleTypeTransform {

    /**
     * The buffer fitted inside the view, as (width, height) factors of the view's size: one of
     * them is 1, the other at most 1. A 4:3 buffer in a 1080x1080 view gives (1.0, 0.75).
     */
    @JvmStatic
    fun getFitScaleWithBufferAspectRatio(view: View, bufferSize: Size): Pair<Float, Float> {
        val viewRatio = viewRatio(view) ?: return 1f to 1f
        val bufferRatio = bufferSize.width.toFloat() / bufferSize.height
        return if (bufferRatio > viewRatio) 1f to viewRatio / bufferRatio else bufferRatio / viewRatio to 1f
    }

    /**
     * The buffer covering the whole view, as (width, height) factors of the view's size: one of
     * them is 1, the other at least 1. A 4:3 buffer in a 1080x1080 view gives (1.333, 1.0).
     */
    @JvmStatic
    fun getFillScaleWithBufferAspectRatio(view: View, bufferSize: Size): Pair<Float, Float> {
        val viewRatio = viewRatio(view) ?: return 1f to 1f
        val bufferRatio = bufferSize.width.toFloat() / bufferSize.height
        return if (bufferRatio > viewRatio) bufferRatio / viewRatio to 1f else 1f to viewRatio / bufferRatio
    }

    /**
     * Whether the device is upright in portrait when its display rotation is 0, judged from the
     * current orientation and the given display rotation.
     */
    @JvmStatic
    fun isNaturalPortrait(context: Context, rotation: Int): Boolean {
        val portrait = context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        val rotated = rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270
        return portrait != rotated
    }

    private fun viewRatio(view: View): Float? {
        val width = view.measuredWidth
        val height = view.measuredHeight
        return if (width <= 0 || height <= 0) null else width.toFloat() / height
    }
}
