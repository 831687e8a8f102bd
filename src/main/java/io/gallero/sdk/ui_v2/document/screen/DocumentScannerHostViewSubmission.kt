/*
 * Forwards the submitted string value to the caller's callback.
 */
package io.gallero.sdk.ui_v2.document.screen

internal suspend fun handleDocumentSubmitted(
    onDocumentSubmitted: (String) -> Unit,
    value: String,
) {
    onDocumentSubmitted.invoke(value)
}
