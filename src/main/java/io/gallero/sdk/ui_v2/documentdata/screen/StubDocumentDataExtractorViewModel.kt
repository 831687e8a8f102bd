/*
 * Builds the base view model with fixed defaults so it can run without a real extractor: a default
 * native configuration, an UnknownError scanner Result, the main dispatcher, flash reported as
 * available and a stub sound controller.
 */
package io.gallero.sdk.ui_v2.documentdata.screen

import io.gallero.common.Result
import io.gallero.sdk.documentdata.DocumentDataExtractor
import io.gallero.sdk.ui_v2.documentdata.configuration.DocumentDataExtractorNativeConfiguration
import io.gallero.sdk.ui_v2.documentdata.configuration.DocumentDataExtractorScreenConfiguration
import io.gallero.sdk.util.snap.StubSoundController
import kotlinx.coroutines.Dispatchers

class StubDocumentDataExtractorViewModel(
    configuration: DocumentDataExtractorScreenConfiguration,
    cardScanner: DocumentDataExtractor,
) : BaseDocumentDataExtractorViewModel(
    configuration,
    DocumentDataExtractorNativeConfiguration(),
    Result.UnknownError("Stub"),
    dispatcher = Dispatchers.Main,
    flashAvailable = true,
    beeper = StubSoundController()
)
