package io.gallero.sdk.ui_v2.document.configuration

import android.view.KeyEvent

/**
 * A key handler registered by a composable through [registerKeyCodeHandler]; [onKeyCode] returns
 * true when it consumed the event.
 */
class OnKeyCodeListener(val onKeyCode: (KeyEvent) -> Boolean)

/**
 * The key handlers of the composables on screen, by the key each registered under. The document
 * scanner's activity hands its key presses to [onKeyCode] first (e.g. the volume keys as a
 * shutter), so composables can react to hardware keys.
 */
class KeyCodeLocalRegister {
    /** The registered handlers in registration order; a key registered again replaces its handler. */
    val mappedStrings: MutableMap<String, OnKeyCodeListener> = LinkedHashMap()

    /** Removes the handler registered under [key], when its composable leaves the composition. */
    fun disposeKeyCodeHandler(key: String) {
        mappedStrings.remove(key)
    }

    /**
     * Offers [event] to the handlers in registration order and stops at the first that consumes
     * it. Returns whether one did.
     */
    fun onKeyCode(event: KeyEvent): Boolean =
        mappedStrings.values.toList().any { it.onKeyCode(event) }
}
