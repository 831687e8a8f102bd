/*
 * Forwards each auto-snapping event unchanged to the polygon view and then the finder overlay of
 * the bound layout, keeping no state of its own.
 */
package io.gallero.sdk.document.ui

import io.gallero.sdk.camera.autosnapping.IAutoSnappingController
import io.gallero.sdk.docscanning.databinding.GalleroSdkDocumentScannerViewBinding

/**
 * Shows the auto-snap countdown of the legacy [DocumentScannerView] on both its polygon and its
 * finder.
 */
internal class DocumentScannerViewStateListener(
    private val binding: GalleroSdkDocumentScannerViewBinding
) : IAutoSnappingController.AutoSnappingStateListener {

    /**
     * The finder skips this while its progress stroke is disabled or its animation already runs,
     * so a repeated call does not restart it.
     */
    override fun onAutoSnappingIn(ms: Long) {
        binding.polygonView.onAutoSnappingIn(ms)
        binding.finderOverlay.onAutoSnappingIn(ms)
    }

    override fun onAutoSnappingCanceled() {
        binding.polygonView.onAutoSnappingCanceled()
        binding.finderOverlay.onAutoSnappingCanceled()
    }

    override fun onAutoSnappingFinished() {
        binding.polygonView.onAutoSnappingFinished()
        binding.finderOverlay.onAutoSnappingFinished()
    }
}
