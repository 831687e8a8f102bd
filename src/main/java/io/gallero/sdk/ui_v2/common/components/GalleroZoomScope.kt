package io.gallero.sdk.ui_v2.common.components

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size

/**
 * Where each page image currently lies on screen (window position and size, by page id), so a page
 * can zoom out of its place in the list into a full view.
 */
class GalleroZoomScope {
    val mapOf: MutableMap<String, Pair<Offset, Size>> = mutableMapOf()
}
