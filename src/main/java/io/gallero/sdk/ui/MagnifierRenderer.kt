package io.gallero.sdk.ui

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Shader
import io.gallero.sdk.docscanning.R

/**
 * Holds what a [MagnifierView] draws with: the page bitmap, the shader that fills the magnifier
 * circle with the zoomed page, and the circle's stroke.
 */
internal class MagnifierRenderer(val view: MagnifierView) {

    var bitmap: Bitmap? = null

    /** The page's rotation in degrees, as shown in the editing view. */
    var imageRotation: Float = 0f

    /** Maps the bitmap into the magnifier circle; set before each draw. */
    val matrix = Matrix()

    var shader: BitmapShader? = null
    var fillPaint: Paint? = null
    var strokePaint: Paint? = null

    /**
     * Shifts of the zoom point before its quadrant is judged; the page is drawn centred, so the
     * bitmap centre is the view centre and no shift is needed.
     */
    val quadrantOffsetX: Float = 0f
    val quadrantOffsetY: Float = 0f

    private var viewWidth = 0
    private var viewHeight = 0

    /** The view's content size, without padding. */
    fun updateSize(width: Int, height: Int) {
        viewWidth = width
        viewHeight = height
    }

    /** Sets the page to magnify and its rotation, and prepares the paints for it. */
    fun updateBitmap(bitmap: Bitmap?, rotation: Float) {
        this.bitmap = bitmap
        imageRotation = rotation
        shader = bitmap?.let { BitmapShader(it, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP) }
        fillPaint = shader?.let { Paint(Paint.ANTI_ALIAS_FLAG).apply { this.shader = it } }
        strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            color = Color.WHITE
            strokeWidth = view.resources.getDimension(R.dimen.magnifier_stroke_width)
        }
    }
}
