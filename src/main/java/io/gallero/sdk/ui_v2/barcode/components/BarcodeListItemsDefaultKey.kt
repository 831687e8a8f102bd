/*
 * A key function that returns null for any item it is given.
 */
package io.gallero.sdk.ui_v2.barcode.components

object BarcodeListItemsDefaultKey : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? = null
}
