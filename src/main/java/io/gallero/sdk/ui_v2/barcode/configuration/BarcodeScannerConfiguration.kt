package io.gallero.sdk.ui_v2.barcode.configuration

import io.gallero.sdk.barcode.AustraliaPostCustomerFormat
import io.gallero.sdk.barcode.BarcodeDocumentFormat
import io.gallero.sdk.barcode.BarcodeFormat
import io.gallero.sdk.barcode.Gs1Handling
import io.gallero.sdk.barcode.MsiPlesseyChecksumAlgorithm
import io.gallero.sdk.barcode.UpcEanExtensionBehavior

/**
 * Flat form of the scanner settings: one list of formats plus the per-format options side by
 * side. `toScannerConfiguration()` (common.mappers) turns it into the scanner's
 * [io.gallero.sdk.barcode.BarcodeScannerConfiguration] with one format configuration per format
 * family selected here. Defaults are those of the format configurations.
 */
data class BarcodeScannerConfiguration(
    var barcodeFormats: List<BarcodeFormat> = emptyList(),
    var extractedDocumentFormats: List<BarcodeDocumentFormat> = BarcodeDocumentFormat.entries.toList(),
    var onlyAcceptDocuments: Boolean = false,
    var returnBarcodeImage: Boolean = true,
    var barcodesRegexFilter: String = "",
    var minimum1DBarcodesQuietZone: Int = 10,
    var minimumSizeScore: Double = 0.0,
    var stripCheckDigits: Boolean = false,
    var minimumTextLength: Int = 0,
    var maximumTextLength: Int = 0,
    var gs1Handling: Gs1Handling = Gs1Handling.KEEP_RAW,
    var australiaPostCustomerFormat: AustraliaPostCustomerFormat = AustraliaPostCustomerFormat.ALPHA_NUMERIC,
    var msiPlesseyChecksumAlgorithm: MsiPlesseyChecksumAlgorithm = MsiPlesseyChecksumAlgorithm.MOD_10,
    var useCode11Checksum: Boolean = true,
    var useIATA2OF5Checksum: Boolean = false,
    var extensions: UpcEanExtensionBehavior = UpcEanExtensionBehavior.ALLOW_ANY,
)
