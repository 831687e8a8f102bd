/*
 * Matches the on-screen barcode elements to the latest tracked barcodes. It reuses or creates one
 * element per key, maps its polygon into view coordinates and cancels animations of dropped
 * elements. It then refreshes highlight, data, style and animation for each element and publishes
 * the new list.
 */
package io.gallero.sdk.ui_v2.barcode.components.ar_tracking

import androidx.compose.ui.geometry.Rect
import io.gallero.sdk.barcode.BarcodeItem
import io.gallero.sdk.camera.CameraModule
import io.gallero.sdk.util.view.PolygonViewHelper
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch

internal suspend fun updateBarcodeElements(
    coroutineScope: CoroutineScope,
    frameWidth: Ref.IntRef,
    frameHeight: Ref.IntRef,
    barcodes: List<BarcodeItem>?,
    mapBarcodeValues: GenericMap,
    barcodeElementsRef: Ref.ObjectRef<List<BarcodeElement<Any?>>>,
    defaultStyle: BarcodePolygonStyle,
    previousOrientation: Ref.IntRef,
    finderRect: Ref.ObjectRef<Rect>,
    cameraModule: Ref.ObjectRef<CameraModule?>,
    mirrored: Ref.BooleanRef,
    shouldHighlight: (BarcodeItem) -> Boolean,
    getData: suspend (BarcodeItem) -> Any?,
    getPolygonStyle:  (BarcodeItem, BarcodePolygonStyle?) -> BarcodePolygonStyle,
    polygonHelper: PolygonViewHelper
) {
    // No frame size has been recorded yet, so polygons cannot be mapped, and the map and element
    // list stay unchanged.
    if (frameWidth.element == 0 || frameHeight.element == 0) return

    // The keys of mapBarcodeValues after this call decide which elements exist, not the raw
    // barcode list.
    processNewFrame(barcodes ?: emptyList(), mapBarcodeValues)

    // Reuse the existing element for a tracked barcode, otherwise create a new one
    val updatedElements = mapBarcodeValues.keys.toList().map { item ->
        val element: BarcodeElement<Any?> =
            barcodeElementsRef.element.find { compareBarcodeItems(it.barcodeItem, item) } ?: BarcodeElement(
                item, defaultStyle
            )
        // Height is passed before width here, and a missing camera module is mapped as the back
        // camera.
        element.polygon = mapBarcodePolygonToPointsArray(
            item,
            frameHeight.element,
            frameWidth.element,
            previousOrientation.element,
            finderRect.element,
            cameraModule.element ?: CameraModule.BACK,
            mirrored.element
        )
        element.barcodeItem = item
        element
    }

    // Reused elements are taken from the old list itself, so this keeps only the old elements that
    // no key matched.
    val removedElements = barcodeElementsRef.element.filter {
        it !in updatedElements
    }

    coroutineScope.launch(Dispatchers.Main) { cancelStopAnimations(removedElements) }

    updatedElements.forEach { element ->
        val job1 = coroutineScope.async(Dispatchers.Default) {
            element.applyHighlight(shouldHighlight)
        }
        val job2 = coroutineScope.async(Dispatchers.Default) {
            element.fetchElementData(getData)
        }
        val job3 = coroutineScope.async(Dispatchers.Default) {
            element.applyPolygonStyle({ default, item -> getPolygonStyle(item, default) }, defaultStyle)
        }
        val job4 = coroutineScope.async(Dispatchers.Default) {
            element.applyPolygonAnimation(polygonHelper)
        }


        // Elements are processed one after another, while the four tasks for a single element run
        // concurrently on the same object.
        awaitAll(job1, job2, job3, job4)

    }


    // The list is stored only after every element is processed, so a cancelled update leaves the
    // previous list in place.
    barcodeElementsRef.element = updatedElements
}
