/*
 * Converts between the public v2 result models and their internal counterparts, and builds the
 * native scanner configuration from the v2 one. The item and result mappers copy barcode and count
 * one to one and switch the zoom factor between Float and Double. toScannerConfiguration always
 * adds one common format configuration, appends a format-specific configuration for each family
 * found among the selected formats, then assigns that list and the document, acceptance and image
 * options onto a default ScannerConfiguration.
 */
package io.gallero.sdk.ui_v2.barcode.common.mappers

import io.gallero.sdk.barcode.BarcodeFormat
import io.gallero.sdk.barcode.BarcodeFormatAustraliaPostConfiguration
import io.gallero.sdk.barcode.BarcodeFormatCode11Configuration
import io.gallero.sdk.barcode.BarcodeFormatCode2Of5Configuration
import io.gallero.sdk.barcode.BarcodeFormatCommonConfiguration
import io.gallero.sdk.barcode.BarcodeFormatConfigurationBase
import io.gallero.sdk.barcode.BarcodeFormatMsiPlesseyConfiguration
import io.gallero.sdk.barcode.BarcodeFormatUpcEanConfiguration
import io.gallero.sdk.barcode.BarcodeItem
import io.gallero.sdk.barcode.BarcodeScannerConfiguration as ScannerConfiguration
import io.gallero.sdk.barcode.UpcEanExtensionBehavior
import io.gallero.sdk.barcode.ui.result.model.BarcodeScannerUiItemInternal
import io.gallero.sdk.barcode.ui.result.model.BarcodeScannerUiResultInternal
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerConfiguration
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerUiItem
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerUiResult

/**
 * Converts internal data model to the public one.
 */
internal fun BarcodeItem.toV2(count: Int) = BarcodeScannerUiItem(this, count)

/**
 * Converts internal data model to the public one.
 */
internal fun BarcodeScannerUiItemInternal.toV2() = BarcodeScannerUiItem(barcode, count)

/**
 * Converts internal data model to the public one.
 */
internal fun BarcodeScannerUiResultInternal.toV2() =
    BarcodeScannerUiResult(selectedZoomFactor.toDouble(), items.map { it.toV2() })

internal fun BarcodeScannerUiItem.toInternal() =
    BarcodeScannerUiItemInternal(barcode, count)

/**
 * Narrowing to Float rounds the zoom: a Double of 1.1 is stored as the nearest Float, so toV2 on
 * the result gives about 1.100000023841858 rather than 1.1.
 */
internal fun BarcodeScannerUiResult.toInternal() = BarcodeScannerUiResultInternal(
    selectedZoomFactor.toFloat(),
    items.map { it.toInternal() }
)

/**
 * Builds the native scanner configuration, adding format-specific configurations for the selected formats.
 */
internal fun BarcodeScannerConfiguration.toScannerConfiguration(): ScannerConfiguration {
    // Holds configurations in the order added; the common configuration is always the first entry.
    val barcodeFormatConfigurations = mutableListOf<BarcodeFormatConfigurationBase>()

    // Copying the default keeps every field not named here at its default value, and parseEACode
    // is always turned on. An empty barcodeFormats falls back to the default's formats, so an
    // empty selection still scans the default set instead of nothing.
    barcodeFormatConfigurations += BarcodeFormatCommonConfiguration.default().copy(
        minimum1DBarcodesQuietZone = minimum1DBarcodesQuietZone,
        minimumSizeScore = minimumSizeScore,
        stripCheckDigits = stripCheckDigits,
        minimumTextLength = minimumTextLength,
        maximumTextLength = maximumTextLength,
        gs1Handling = gs1Handling,
        barcodesRegexFilter = barcodesRegexFilter,
        parseEACode = true,
        formats = barcodeFormats.ifEmpty { BarcodeFormatCommonConfiguration.default().formats }
    )

    // The format-specific blocks test barcodeFormats itself, not the fallback, so with an empty
    // selection none of them run and only the common configuration is produced.
    if (barcodeFormats.contains(BarcodeFormat.AUSTRALIA_POST)) {
        barcodeFormatConfigurations += BarcodeFormatAustraliaPostConfiguration(
            customerFormat = australiaPostCustomerFormat,
            barcodesRegexFilter = barcodesRegexFilter
        )
    }

    // The single msiPlesseyChecksumAlgorithm is wrapped as a one-element checks list.
    if (barcodeFormats.contains(BarcodeFormat.MSI_PLESSEY)) {
        barcodeFormatConfigurations += BarcodeFormatMsiPlesseyConfiguration(
            barcodesRegexFilter = barcodesRegexFilter,
            minimum1DBarcodesQuietZone = minimum1DBarcodesQuietZone,
            stripCheckDigits = stripCheckDigits,
            minimumTextLength = minimumTextLength,
            maximumTextLength = maximumTextLength,
            minimumSizeScore = minimumSizeScore,
            checks = listOf(msiPlesseyChecksumAlgorithm)
        )
    }

    if (barcodeFormats.contains(BarcodeFormat.CODE_11)) {
        barcodeFormatConfigurations += BarcodeFormatCode11Configuration(
            barcodesRegexFilter = barcodesRegexFilter,
            minimum1DBarcodesQuietZone = minimum1DBarcodesQuietZone,
            stripCheckDigits = stripCheckDigits,
            minimumTextLength = minimumTextLength,
            maximumTextLength = maximumTextLength,
            minimumSizeScore = minimumSizeScore,
            checkChecksum = useCode11Checksum
        )
    }

    // One Code 2 of 5 configuration serves all three variants, each enabled flag set by its own
    // format: selecting only CODE_25 gives code25Enabled true and the IATA and industrial flags
    // false, while useIATA2OF5Checksum sets validateChecksums for the whole configuration.
    if (barcodeFormats.any {
            it == BarcodeFormat.IATA_2_OF_5 ||
                    it == BarcodeFormat.INDUSTRIAL_2_OF_5 ||
                    it == BarcodeFormat.CODE_25
        }) {
        barcodeFormatConfigurations += BarcodeFormatCode2Of5Configuration(
            barcodesRegexFilter = barcodesRegexFilter,
            minimum1DBarcodesQuietZone = minimum1DBarcodesQuietZone,
            stripCheckDigits = stripCheckDigits,
            minimumTextLength = minimumTextLength,
            maximumTextLength = maximumTextLength,
            iata2Of5Enabled = barcodeFormats.contains(BarcodeFormat.IATA_2_OF_5),
            minimumSizeScore = minimumSizeScore,
            code25Enabled = barcodeFormats.contains(BarcodeFormat.CODE_25),
            industrial2Of5Enabled = barcodeFormats.contains(BarcodeFormat.INDUSTRIAL_2_OF_5),
            validateChecksums = useIATA2OF5Checksum
        )
    }

    // With extensions set to ALLOW_ANY no UPC/EAN configuration is added even when UPC or EAN
    // formats are selected; otherwise each of the four flags mirrors whether that format is
    // listed.
    if (extensions != UpcEanExtensionBehavior.ALLOW_ANY && (barcodeFormats.contains(BarcodeFormat.UPC_A) ||
                barcodeFormats.contains(BarcodeFormat.UPC_E) ||
                barcodeFormats.contains(BarcodeFormat.EAN_13) ||
                barcodeFormats.contains(BarcodeFormat.EAN_8))
    ) {
        barcodeFormatConfigurations += BarcodeFormatUpcEanConfiguration(
            upcA = barcodeFormats.contains(BarcodeFormat.UPC_A),
            upcE = barcodeFormats.contains(BarcodeFormat.UPC_E),
            ean13 = barcodeFormats.contains(BarcodeFormat.EAN_13),
            ean8 = barcodeFormats.contains(BarcodeFormat.EAN_8),
            extensions = extensions
        )
    }

    // The default configuration is changed in place, so any option not assigned below keeps its
    // default value.
    val scannerConfiguration = ScannerConfiguration.default()
    scannerConfiguration.barcodeFormatConfigurations = barcodeFormatConfigurations
    scannerConfiguration.extractedDocumentFormats = extractedDocumentFormats
    scannerConfiguration.onlyAcceptDocuments = onlyAcceptDocuments
    scannerConfiguration.returnBarcodeImage = returnBarcodeImage
    return scannerConfiguration
}
