/*
 * Maps a list index to the key that key computes for the item at that index. Its type means the
 * key is never null.
 */
package io.gallero.sdk.ui_v2.barcode.components

class BarcodeListItemsKeySelector(
    private val key: Function1<Any?, Any>,
    private val items: List<*>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any {
        return this@BarcodeListItemsKeySelector.key(
            this@BarcodeListItemsKeySelector.items[index]
        )
    }
}
