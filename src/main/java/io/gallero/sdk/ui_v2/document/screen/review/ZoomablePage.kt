package io.gallero.sdk.ui_v2.document.screen.review

import android.net.Uri

/**
 * The page the zoom overlay shows: [uuid] finds the page's element on screen (the overlay grows out
 * of it), [uri] is the image shown.
 */
internal data class ZoomablePage(val uuid: String, val uri: Uri)
