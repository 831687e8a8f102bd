package io.gallero.sdk.ui_v2.document.screen

/**
 * A session that handles the back action itself (closing a dialog, leaving a screen or cancelling
 * the session), so every screen's back button and the system back press take the same path.
 */
interface ICanGoBack {
    fun goBack()
}
