/*
 * Shows an error message in the hint view, switching to the main dispatcher because the hint is a
 * UI view.
 */
package fenrizo

import io.gallero.sdk.ui.camera.mock.GalleroFenriZoView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun GalleroFenriZoView.displayError(message: String) {
    withContext(Dispatchers.Main) {
        showErrorHint(message)
    }
}
