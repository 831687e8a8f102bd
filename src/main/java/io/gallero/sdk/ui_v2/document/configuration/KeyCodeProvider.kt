/*
 * Lets composables attach key-event handlers, each under a string key, to a register supplied
 * through composition, falling back to a new KeyCodeLocalRegister when no provider sets one.
 * registerKeyCodeHandler stores a listener when it enters composition, gives the key back to the
 * register on disposal, and returns the modifier unchanged.
 */
package io.gallero.sdk.ui_v2.document.configuration

import android.view.KeyEvent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier

val LocalKeyCodeProvider: ProvidableCompositionLocal<KeyCodeLocalRegister> =
    compositionLocalOf { KeyCodeLocalRegister() }

// Keeps the handler registered under [key] while the caller stays in composition.
@Composable
fun Modifier.registerKeyCodeHandler(key: String, onKeyCode: (KeyEvent) -> Boolean): Modifier {
    val register = LocalKeyCodeProvider.current
    // The stored listener reads this state, so each key event reaches the newest onKeyCode without
    // registering again on recomposition.
    val currentOnKeyCode = rememberUpdatedState(onKeyCode)

    // Keyed on key only: a changed key disposes the old registration before storing under the new
    // one.
    DisposableEffect(key) {
        register.mappedStrings[key] = OnKeyCodeListener({ event: KeyEvent -> currentOnKeyCode.value(event) })

        onDispose {
            register.disposeKeyCodeHandler(key)
        }
    }
    return this
}
