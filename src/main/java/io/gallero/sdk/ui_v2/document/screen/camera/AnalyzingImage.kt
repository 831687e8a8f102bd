/*
 * Extension that forwards a page to the view model's getImageForQualityAnalysis.
 */
package io.gallero.sdk.ui_v2.document.screen.camera

import io.gallero.sdk.docprocessing.Page

internal fun DocumentCameraViewModel.analyzingImage(page: Page) = getImageForQualityAnalysis(page)
