/*
 * Forwards the stored failure to the view's scanner listener, and does nothing when no listener is
 * set.
 */
package io.gallero.sdk.barcode.ui

import io.gallero.common.Result
import kotlinx.coroutines.CoroutineScope

internal class ErrorNotifier(private val view: BarcodeScanAndCountView, private val failure: Result.Failure) {
  suspend operator fun invoke(scope: CoroutineScope) {
    view.barcodeScannerViewInterface?.onError(failure)
  }
}
