/*
 * Orders sizes by pixel area, largest first; sizes with equal area compare as equal.
 */
package io.gallero.sdk.ui.camera

import android.util.Size

class PreviewSizeDescendingComparator : Comparator<Size> {
    override fun compare(thisSize: Size, otherSize: Size): Int = compareValues(otherSize.height * otherSize.width, thisSize.height * thisSize.width)
}
