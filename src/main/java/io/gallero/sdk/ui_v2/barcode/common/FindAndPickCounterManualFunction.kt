/*
 * Exposes FindAndPickUseCaseViewModel.onCounterManual as a (String) -> Unit, passing the string
 * through unchanged.
 */
package io.gallero.sdk.ui_v2.barcode.common

internal class FindAndPickCounterManualFunction(
    private val receiver: FindAndPickUseCaseViewModel,
) : Function1<String, Unit> {
    override fun invoke(p1: String) {
        receiver.onCounterManual(p1)
    }
}
