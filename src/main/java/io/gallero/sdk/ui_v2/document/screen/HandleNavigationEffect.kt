/*
 * Callback for a Compose disposable effect: each call ignores the scope and returns a new
 * NavControllerDisposable bound to the host view model.
 */
package io.gallero.sdk.ui_v2.document.screen

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope

internal class HandleNavigationEffect(
    private val hostViewModel: DocumentScannerHostViewModel,
) : (DisposableEffectScope) -> DisposableEffectResult {

    override fun invoke(scope: DisposableEffectScope): DisposableEffectResult {

        return NavControllerDisposable(hostViewModel = hostViewModel)
    }

}
