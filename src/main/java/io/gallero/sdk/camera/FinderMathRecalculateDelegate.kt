package io.gallero.sdk.camera

import androidx.core.graphics.Insets

/**
 * Told each time a finder's position has been recalculated.
 */
fun interface FinderMathRecalculateDelegate {
    /**
     * @param insets the finder's distance in pixels from each edge of the view.
     */
    fun onRecalculate(insets: Insets)
}
