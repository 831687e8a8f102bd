/*
 * Forwards an imported image uri to the host view model's importedImageUris flow.
 */
package io.gallero.sdk.ui_v2.document.screen

import android.net.Uri

internal suspend fun emitPictureImport(hostViewModel: DocumentScannerHostViewModel, uri: Uri) {
    hostViewModel.importedImageUris.emit(uri)
}
