/*
 * Resizes the view's nested child views by delegating to adjustNestedViewsSize.
 */
package fenrizo

import io.gallero.sdk.ui.camera.mock.GalleroFenriZoView

internal fun GalleroFenriZoView.adjustViews() {
    adjustNestedViewsSize()
}
