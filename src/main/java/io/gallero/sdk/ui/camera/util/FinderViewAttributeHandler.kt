package io.gallero.sdk.ui.camera.util

/**
 * Knows the id of the finder view a camera view crops its frames to, as given in XML.
 */
interface FinderViewAttributeHandler {
    val finderViewId: Int
}
