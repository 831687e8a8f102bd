/*
 * Exposes MultipleScanningUseCaseViewModel.onCounterMinus as a (String) -> Unit, forwarding each
 * string argument unchanged.
 */
package io.gallero.sdk.ui_v2.barcode.common

internal class MultipleScanningCounterMinusFunction(
    private val receiver: MultipleScanningUseCaseViewModel,
) : Function1<String, Unit> {
    override fun invoke(p1: String) {
        receiver.onCounterMinus(p1)
    }
}
