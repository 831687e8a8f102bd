package io.gallero.sdk.ui_v2.document.screen.crop

import io.gallero.sdk.ui_v2.document.screen.IDocumentHolder

/**
 * The session the cropping screen works in: it holds the document whose page is cropped and is
 * told when the crop has been applied (or left unchanged), so it can leave the screen or hand back
 * the result.
 */
interface ICroppingViewModel : IDocumentHolder {
    suspend fun croppingApplied()
}
