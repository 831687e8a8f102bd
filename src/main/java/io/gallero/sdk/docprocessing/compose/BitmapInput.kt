/*
 * Composer input that holds one Bitmap with optional PDF settings and an optional output file, so
 * its size is always 1.
 */
package io.gallero.sdk.docprocessing.compose

import android.graphics.Bitmap
import io.gallero.sdk.pdfgeneration.PdfConfiguration
import java.io.File

data class BitmapInput(
    val bitmap: Bitmap,
    override val pdfConfig: PdfConfiguration? = null,
    override val outputFile: File? = null
) : PdfGeneratorInput() {
    override val size: Int = 1
}
