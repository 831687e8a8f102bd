/*
 * Opens the system photo picker for a single image, tinted with the configured primary color.
 */
package io.gallero.sdk.ui_v2.document.screen

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts

internal suspend fun handlePictureImport(
    pictureImportLauncher: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>,
    hostViewModel: DocumentScannerHostViewModel,
    action: ImportAction,
) {
    // The picker shows the photos tab and allows one image. The accent color is converted to Long
    // and masked to its low 32 bits, so an Int such as 0xFF000000, sign-extended to a negative
    // Long, becomes 4278190080.
    pictureImportLauncher.launch(
        PickVisualMediaRequest.Builder()
            .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly)
            .setMaxItems(1)
            .setOrderedSelection(false)
            .setDefaultTab(ActivityResultContracts.PickVisualMedia.DefaultTab.PhotosTab)
            .setAccentColor(hostViewModel.configuration.palette.sbColorPrimary.toAndroid().toLong() and 0xFFFFFFFFL)
            .build()
    )
}
