/*
 * Carries an image input and a barcode scanner configuration for image barcode detection, each
 * defaulting to a freshly constructed instance.
 */
package io.gallero.sdk_wrapper.barcode.operations.detection

import io.gallero.sdk.barcode.BarcodeScannerConfiguration
import io.gallero.sdk_wrapper.arguments.SBImageInput

class SBDetectBarcodesOnImageArguments(
    val image: SBImageInput = SBImageInput(),
    val configuration: BarcodeScannerConfiguration = BarcodeScannerConfiguration()
)
