/*
 * Reports a scanner failure by passing it unchanged to the close callback.
 */
package io.gallero.sdk.ui_v2.document.screen

import io.gallero.common.Result

internal suspend fun handleScannerFailure(
    onDocumentScannerClosed: (Result.Failure) -> Unit,
    failure: Result.Failure,
) {
    onDocumentScannerClosed.invoke(failure)
}
