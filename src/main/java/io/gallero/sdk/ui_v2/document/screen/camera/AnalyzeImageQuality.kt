/*
 * Exposes the view model's quality analysis of an image reference as a suspending extension.
 */
package io.gallero.sdk.ui_v2.document.screen.camera

import io.gallero.sdk.image.ImageRef

internal suspend fun DocumentCameraViewModel.analyzeImageQuality(imageRef: ImageRef) =
    analyzeQuality(imageRef)
