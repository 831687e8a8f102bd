/*
 * Detaches each given element from its view and cancels all of that element's animators, in list
 * order.
 */
package io.gallero.sdk.barcode.ui

import kotlinx.coroutines.CoroutineScope

internal class CancelElementAnimations(private val elements: ArrayList<BarcodePolygonsView.BarcodeElement>) {

    suspend operator fun invoke(scope: CoroutineScope) {
        elements.forEach { element ->
            element.view = null
            element.animators.forEach { it.cancel() }
        }
    }
}
