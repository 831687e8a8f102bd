/*
 * Draws a circular magnifier in a corner of the view that shows the area around a zoom point at
 * twice its size. setupMagnifier turns the drawable of an EditPolygonImageView into a bitmap,
 * hands it and the view's rotation to a MagnifierRenderer, and registers this view with the image
 * view. drawMagnifier and eraseMagnifier then set or clear the zoom point, which is scaled by the
 * bitmap's size and so is given as a fraction of it. The overlay bitmap is decoded on attach, and
 * on detach both bitmaps are recycled and the renderer's paints and shader are cleared.
 */
package io.gallero.sdk.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PointF
import android.util.AttributeSet
import android.view.View

import androidx.core.content.res.ResourcesCompat

import io.gallero.sdk.docscanning.R
import io.gallero.sdk.util.bitmap.BitmapUtils

class MagnifierView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private var zoomPoint: PointF? = null
    private var magnifierBitmap: Bitmap? = null
    private val renderer = MagnifierRenderer(this)
    private val magnifierImageRes: Int
    private val magnifierRadius: Float
    private val magnifierMargin: Float
    private var enableBounding: Boolean

    init {

        val attributes = context.theme.obtainStyledAttributes(attrs, R.styleable.MagnifierView, 0, 0)
        try {
            magnifierImageRes = attributes.getResourceId(
                R.styleable.MagnifierView_magnifierImageSrc,
                R.drawable.ui_crop_magnifier
            )
            magnifierRadius = attributes.getDimension(
                R.styleable.MagnifierView_magnifierRadius,
                resources.getDimension(R.dimen.magnifier_raduis)
            )
            magnifierMargin = attributes.getDimension(
                R.styleable.MagnifierView_magnifierMargin,
                resources.getDimension(R.dimen.magnifier_margin)
            )
            enableBounding =
                attributes.getBoolean(R.styleable.MagnifierView_magnifierEnableBounding, true)
        } finally {
            attributes.recycle()
        }
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        // A local copy lets the mutable property be smart-cast to non-null.
        val zoomPoint = zoomPoint
        if (zoomPoint != null) {
            val bitmap = renderer.bitmap
            if (bitmap != null) {
                val view = renderer.view
                val scaledZoomPoint = PointF(
                    zoomPoint.x * bitmap.width,
                    zoomPoint.y * bitmap.height
                )
                // By default the magnifier sits in the top-left corner, inset by the margin.
                var offsetX = view.magnifierMargin
                val offsetY = view.magnifierMargin
                // if magnifier is enabled, it will be re-positioned to avoid obscuring the region being zoomed
                if (view.enableBounding) {
                    // Check the quadrant location of the original region info
                    val currentBitmap = renderer.bitmap
                    // Quadrants go 1 top-left, 2 top-right, 3 bottom-right, 4 bottom-left. For
                    // example, with a 1000x800 bitmap, zero offsets and the point at (300, 200), x
                    // < 500 and y < 400 give quadrant 1.
                    val quadrant: Int = if (currentBitmap != null) {
                        if (scaledZoomPoint.x + renderer.quadrantOffsetX < (currentBitmap.width shr 1)) {
                            if (scaledZoomPoint.y + renderer.quadrantOffsetY < (currentBitmap.height shr 1)) 1 else 4
                        } else {
                            if (scaledZoomPoint.y + renderer.quadrantOffsetY < (currentBitmap.height shr 1)) 2 else 3
                        }
                    } else {
                        1
                    }
                    // calculate the angle of the image
                    val angle = ((360f - renderer.imageRotation) % 360f / 90).toInt()
                    // calculate the new quadrant location
                    if ((quadrant - angle) == 1) {
                        offsetX = view.width - view.magnifierRadius * 2 - view.magnifierMargin
                    }
                }
                // Scales by 2, then translates so the scaled point lands on the circle centre.
                // With radius 60, margin 10 and the point at (300, 200), the translation is (-530,
                // -330), which maps the point to (70, 70).
                renderer.matrix.setScale(2f, 2f)
                renderer.matrix.postTranslate(
                    -scaledZoomPoint.x * 2 + view.magnifierRadius + offsetX,
                    -scaledZoomPoint.y * 2 + view.magnifierRadius + offsetY
                )
                // Applies the transform to the renderer's shader, if there is one.
                renderer.shader?.setLocalMatrix(renderer.matrix)
                // Draw the zoom region
                renderer.fillPaint?.also {
                    canvas.drawCircle(
                        view.magnifierRadius + offsetX,
                        view.magnifierRadius + offsetY,
                        view.magnifierRadius,
                        it
                    )
                }
                // Now the magnifier circle
                renderer.strokePaint?.also {
                    // The rotation turns only the stroke circle about its own centre; restore
                    // keeps it off the overlay bitmap.
                    canvas.save()
                    canvas.rotate(
                        renderer.imageRotation,
                        view.magnifierRadius + offsetX,
                        view.magnifierRadius + offsetY
                    )
                    canvas.drawCircle(
                        view.magnifierRadius + offsetX,
                        view.magnifierRadius + offsetY,
                        view.magnifierRadius,
                        it
                    )
                    canvas.restore()
                }
                // now draw the magnifier image over everything else
                view.magnifierBitmap?.also {
                    // The overlay image is drawn unrotated, with its top-left corner at the chosen
                    // offset.
                    canvas.drawBitmap(it, offsetX, offsetY, null)
                }
            }
        } else {
            // With no zoom point, the view draws nothing visible.
            canvas.drawColor(Color.TRANSPARENT)
        }
    }

    fun drawMagnifier(zoomPoint: PointF?) {
        this.zoomPoint = zoomPoint
        invalidate()
    }

    fun eraseMagnifier() {
        this.zoomPoint = null
        this.invalidate()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val bitmapOptions = BitmapFactory.Options()
        bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888
        // BitmapFactory returns null for resources it cannot decode, so the drawable is rendered
        // instead; if neither works, attaching fails.
        magnifierBitmap = BitmapFactory.decodeResource(resources, magnifierImageRes, bitmapOptions)
        if (magnifierBitmap == null) {
            val drawable = ResourcesCompat.getDrawable(resources, magnifierImageRes, null)
            if (drawable != null) {
                magnifierBitmap = BitmapUtils.drawableToBitmap(drawable)
            } else {
                throw IllegalStateException("Magnifier drawable not found")
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // After this, dispatchDraw skips drawing until the renderer is given a bitmap again.
        magnifierBitmap?.recycle()
        magnifierBitmap = null
        renderer.apply {
            bitmap?.recycle()
            bitmap = null
            strokePaint = null
            fillPaint = null
            shader = null
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // The renderer is sized to the content area inside the padding.
        renderer.updateSize(
            width - paddingLeft - paddingRight,
            height - paddingTop - paddingBottom
        )
    }

    /**
     * Unlike setImageRotation, this does not invalidate, so the change shows on the next draw.
     */
    fun setEnableBounding(enableBounding: Boolean) {
        this.enableBounding = enableBounding
    }

    fun setImageRotation(imageRotation: Float) {
        renderer.imageRotation = imageRotation
        invalidate()
    }

    fun setupMagnifier(view: EditPolygonImageView) {
        // init magnifier
        val bitmap = BitmapUtils.drawableToBitmap(view.getDrawable())
        renderer.updateBitmap(bitmap, view.rotation)
        view.setMagnifier(this)
    }
}
