/*
 * Puts the message into the error hint text and makes the hint visible.
 */
package fenrizo

import android.view.View
import io.gallero.sdk.ui.camera.mock.GalleroFenriZoView

internal fun GalleroFenriZoView.showErrorHint(message: String) {
    binding.errorHint.text = message
    binding.errorHint.visibility = View.VISIBLE
}
