package io.gallero.sdk.barcode.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

internal class UpdateAllPolygons(
    private val elements: ArrayList<BarcodePolygonsView.BarcodeElement>,
    private val view: BarcodePolygonsView
) {
    /**
     * Returns once every update has finished, or at once for an empty list; awaitAll rethrows the
     * first failure.
     */
    suspend operator fun invoke(scope: CoroutineScope) {
        // Updates every polygon concurrently, each with its position in the list
        elements.mapIndexed { index, element ->
            scope.async { UpdatePolygonTask(view, element, index).invoke() }
        }.awaitAll()
    }
}
