/*
 * Empties the host view model's nav controller reference when the enclosing disposable effect
 * leaves composition, by assigning a WeakReference to null.
 */
package io.gallero.sdk.ui_v2.document.screen

import androidx.compose.runtime.DisposableEffectResult
import androidx.navigation.NavHostController
import java.lang.ref.WeakReference

internal class NavControllerDisposable(private val hostViewModel: DocumentScannerHostViewModel) : DisposableEffectResult {
    override fun dispose() {
        hostViewModel.navControllerProvider = WeakReference<NavHostController>(null)
    }
}
