/*
 * Provides a preview view model that does no real work: it passes the screen's camera
 * configuration to BaseBarcodeViewModel with a default native configuration, Dispatchers.Default
 * and a stub sound controller, leaves both mappers null and ignores AR item clicks and result
 * submission.
 */
package io.gallero.sdk.ui_v2.barcode.common

import io.gallero.sdk.barcode.BarcodeItem
import io.gallero.sdk.barcode.BarcodeScannerFrameHandler
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeInfoMapping
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeItemMapper
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeNativeConfiguration
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerScreenConfiguration
import io.gallero.sdk.util.snap.StubSoundController
import kotlinx.coroutines.Dispatchers

internal class StubViewModel(override val configuration: BarcodeScannerScreenConfiguration) :
    BaseBarcodeViewModel(configuration.cameraConfiguration, BarcodeNativeConfiguration(), Dispatchers.Default, true, beeper = StubSoundController()) {
    /**
     * Reading frameHandler throws NotImplementedError while assignments are discarded, so nothing
     * may read it while this stub is in use.
     */
    override var frameHandler: BarcodeScannerFrameHandler?
        get() = throw NotImplementedError()
        set(_) {}

    override val barcodeInfoMapping: BarcodeInfoMapping? = null

    override val barcodeItemMapper: BarcodeItemMapper? = null

    override fun onArBarcodeItemClick(barcodeItem: BarcodeItem) {}

    /** A preview has no result to submit. */
    override fun submitCurrentResult() {}
}
