package io.gallero.sdk.ui_v2.barcode.components.ar_tracking

/**
 * Cancels every spring animator on each of the given elements.
 */
internal fun cancelStopAnimations(
    listToStopAnimation: List<BarcodeElement<*>>
) {
    // Spring animations can only be cancelled on the main thread.
    listToStopAnimation.map { barcodeElement ->
        barcodeElement.animators.map { spring ->
            spring.cancel()
        }
    }
}
