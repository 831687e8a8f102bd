/*
 * Ignores its argument and always returns null.
 */
package io.gallero.sdk.ui_v2.barcode.components

internal class BarcodeListNullKey : (Any) -> Nothing? {
    override fun invoke(p1: Any): Nothing? {
        return null
    }
}
