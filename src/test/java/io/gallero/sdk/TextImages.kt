/*
 * Draws text into a white ARGB bitmap and wraps it as an ImageRef, giving recognizer tests input
 * of known content.
 */
package io.gallero.sdk

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import io.gallero.sdk.image.ImageRef

/**
 * An image of [lines] printed black on white, one under the other, as the recognizer tests read it.
 */
internal fun textImage(vararg lines: String, monospace: Boolean = true, size: Float = 40f): ImageRef {
    val paint = Paint().apply {
        color = Color.BLACK
        textSize = size
        isAntiAlias = true
        typeface = if (monospace) Typeface.MONOSPACE else Typeface.DEFAULT
    }
    val bitmap = Bitmap.createBitmap(
        (lines.maxOf { paint.measureText(it) } + 80).toInt(),
        (lines.size * size * 1.8f + 80).toInt(),
        Bitmap.Config.ARGB_8888
    )
    val canvas = Canvas(bitmap)
    canvas.drawColor(Color.WHITE)
    lines.forEachIndexed { i, line -> canvas.drawText(line, 40f, 40f + size + i * size * 1.8f, paint) }
    return ImageRef.fromBitmap(bitmap)
}
