package io.gallero.sdk.ui_v2.barcode.components.ar_tracking

import android.graphics.PointF
import androidx.compose.ui.graphics.Color
import androidx.dynamicanimation.animation.SpringAnimation
import io.gallero.sdk.barcode.BarcodeItem
import io.gallero.sdk.ui_v2.common.components.AnimatedPolygonPoints

/**
 * One barcode drawn by the AR overlay: the barcode, its polygon (corners relative to the preview,
 * 0..1), the corner positions drawn now ([points], view pixels, x,y pairs) and those they are
 * animated to ([animationPoints]), one spring per coordinate in [animators], its style, and the
 * data the screen shows beside it.
 */
class BarcodeElement<T>(
    var barcodeItem: BarcodeItem,
    var polygon: List<PointF> = emptyList(),
    override var points: FloatArray = FloatArray(POLYGON_COORDINATES),
    var animators: List<SpringAnimation> = emptyList(),
) : AnimatedPolygonPoints {
    /** An element with no polygon yet, drawn with [polygonStyle] once it gets one. */
    constructor(barcodeItem: BarcodeItem, polygonStyle: BarcodePolygonStyle) : this(barcodeItem) {
        this.polygonStyle = polygonStyle
    }

    /** Where the springs move [points] to, in view pixels. */
    var animationPoints: FloatArray = FloatArray(points.size)

    var polygonStyle: BarcodePolygonStyle = BarcodePolygonStyle(
        true, true, true, 0f, 2f, 0f, 2f,
        Color.White, Color.Black, Color.Transparent, Color.Transparent, true
    )

    /** Whether the barcode is in view and its polygon drawn. */
    var shouldDrawPolygon: Boolean = false

    /** Whether the polygon is drawn with the highlighted style. */
    var shouldHighlight: Boolean = false

    /** Whether the polygon's springs are moving; cleared when the barcode leaves the view. */
    var isAnimated: Boolean = false

    /** What the screen shows beside the barcode, once fetched. */
    var data: T? = null

    private companion object {
        /** A barcode's quad has four corners, two coordinates each. */
        const val POLYGON_COORDINATES = 8
    }
}
