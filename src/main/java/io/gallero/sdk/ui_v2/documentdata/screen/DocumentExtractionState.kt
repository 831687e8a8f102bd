/*
 * Lists the states of a document extraction screen: a starting state, scanning with the latest
 * detection and extraction statuses, four error outcomes, and success with the extraction result.
 */
package io.gallero.sdk.ui_v2.documentdata.screen

import io.gallero.sdk.documentdata.DocumentDataExtractionResult
import io.gallero.sdk.documentdata.DocumentDataExtractionStatus
import io.gallero.sdk.documentscanner.DocumentDetectionStatus

interface DocumentExtractionState {
    data object Initial : DocumentExtractionState
    data class Scanning(
        val detectionStatus: DocumentDetectionStatus,
        val extractionStatus: DocumentDataExtractionStatus,
    ) : DocumentExtractionState

    data object ErrorUnacceptable : DocumentExtractionState
    data object ErrorTooLong : DocumentExtractionState
    data object ErrorNoDocument : DocumentExtractionState
    data object ErrorUnknown : DocumentExtractionState
    /**
     * Unlike the other states, Success is a plain class, so two instances holding the same result
     * are not equal under equals.
     */
    class Success(val result: DocumentDataExtractionResult) : DocumentExtractionState
}
