/*
 * Tells the view's scanner listener about a license error, and does nothing when no listener is
 * set.
 */
package io.gallero.sdk.barcode.ui

import kotlinx.coroutines.CoroutineScope

internal class LicenseErrorNotifier(private val view: BarcodeScanAndCountView) {

  suspend operator fun invoke(scope: CoroutineScope) {
    view.barcodeScannerViewInterface?.onLicenseError()
  }
}
