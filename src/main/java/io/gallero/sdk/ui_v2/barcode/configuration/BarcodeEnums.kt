package io.gallero.sdk.ui_v2.barcode.configuration

/**
 * How the list sheet of the multiple and find-and-pick use cases shows when closed: as a round
 * button over the camera, or as a sheet of which a strip stays visible.
 */
enum class SheetMode {
    BUTTON,
    COLLAPSED_SHEET,
}

/** How much of a [SheetMode.COLLAPSED_SHEET] stays visible: about 10 % or 30 % of the screen. */
enum class CollapsedVisibleHeight {
    SMALL,
    LARGE,
}

/**
 * Whether the multiple use case counts a code each time it is seen again ([COUNTING]) or lists
 * each code once ([UNIQUE]).
 */
enum class MultipleBarcodesScanningMode {
    COUNTING,
    UNIQUE,
}

/** Where the AR overlay puts an item's label relative to its polygon, if at all. */
enum class BarcodeItemInfoPosition {
    BELOW,
    ABOVE,
    STACKED,
    DISABLED,
}
