/*
 * Turns a content URI into an image reference and reports failures other than cancellation. On
 * success, it starts saving and analyzing the imported page on the background dispatcher, and
 * returns without waiting for that save.
 */
package io.gallero.sdk.ui_v2.document.screen.camera

import android.net.Uri

import androidx.lifecycle.viewModelScope

import io.gallero.common.Result
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.util.toImageRef

import kotlinx.coroutines.launch

internal fun DocumentCameraViewModel.importImageFromUri(uri: Uri): Result<ImageRef> {
    val imported = uri.toImageRef(contentResolver)
    var result: Result<ImageRef> = imported
    // Errors while reporting the failure are ignored; the original result is returned.
    if (imported is Result.Failure && imported !is Result.OperationCanceledError) {
        runCatching {
            handleFailure(imported)
        }
    }
    if (imported is Result.Success) {
        runCatching {
            // runCatching only sees errors thrown while launching the coroutine; errors inside
            // saveImportedImage happen later and never change the returned result.
            viewModelScope.launch(backgroundDispatcher) {
                saveImportedImage(imported.data)
            }
        }.onFailure { failure ->
            result = Result.UnknownError(failure.message ?: "Unknown error")
        }
    }
    return result
}
