package io.gallero.sdk.ui_v2.document.configuration

import android.view.KeyEvent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.Modifier

/**
 * Used when no provider sits above the caller, so each such composition gets its own fresh
 * register.
 */
val LocalKeyCodeProvider: ProvidableCompositionLocal<KeyCodeLocalRegister> =
    compositionLocalOf { KeyCodeLocalRegister() }

// Keeps the handler registered under [key] while the caller stays in composition.
@Composable
fun Modifier.registerKeyCodeHandler(key: String, onKeyCode: (KeyEvent) -> Boolean): Modifier {
    val register = LocalKeyCodeProvider.current

    // Keyed on [key]: changing it disposes the old entry before the new handler is registered.
    DisposableEffect(key) {
        register.mappedStrings[key] = OnKeyCodeListener(onKeyCode)

        onDispose {
            register.disposeKeyCodeHandler(key)
        }
    }
    return this
}
