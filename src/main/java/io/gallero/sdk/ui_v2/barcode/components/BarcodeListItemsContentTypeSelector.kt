/*
 * Maps a list index to the content type that contentType computes for the item at that index. An
 * index out of range throws from the list access.
 */
package io.gallero.sdk.ui_v2.barcode.components

class BarcodeListItemsContentTypeSelector(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<*>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return this@BarcodeListItemsContentTypeSelector.contentType(
            this@BarcodeListItemsContentTypeSelector.items[index]
        )
    }
}
