/*
 * Looks up the host view model when called, then asks it to go back.
 */
package io.gallero.sdk.ui_v2.document.screen

internal suspend fun handleBackNavigation(hostViewModel: () -> DocumentScannerHostViewModel) {

    hostViewModel().goBack()
}
