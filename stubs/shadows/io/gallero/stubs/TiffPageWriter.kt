// Stand-in helper: the multi-page TIFF writer of the TIFF stand-in (the JDK's javax.imageio TIFF plugin): compression, resolution, binarized pages, user fields.
package io.gallero.stubs

import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.IIOImage
import javax.imageio.ImageIO
import javax.imageio.ImageTypeSpecifier
import javax.imageio.ImageWriteParam
import javax.imageio.ImageWriter
import javax.imageio.plugins.tiff.BaselineTIFFTagSet
import javax.imageio.plugins.tiff.TIFFDirectory
import javax.imageio.plugins.tiff.TIFFField
import javax.imageio.plugins.tiff.TIFFTag
import javax.imageio.stream.ImageOutputStream

/**
 * Writes a multi-page TIFF into memory: every page with the same compression (the SDK's
 * compression names), resolution and custom fields.
 */
internal class TiffPageWriter(
    private val compression: String,
    private val dpi: Int,
    private val jpegQuality: Int,
    private val userFields: List<UserField>
) {
    /** A custom tag of every page; its value is a String, a Float/Double or another Number. */
    class UserField(val tag: Int, val value: Any)

    private val bytes = ByteArrayOutputStream()
    private val output: ImageOutputStream = ImageIO.createImageOutputStream(bytes)
    private val writer: ImageWriter = ImageIO.getImageWritersByFormatName("tiff").next().also {
        it.output = output
        it.prepareWriteSequence(null)
    }

    /** The CCITT compressions store black and white only, so their pages are always binarized. */
    val needsBinarization: Boolean
        get() = compression == "CCITT_T4" || compression == "CCITT_T6"

    /** Appends [image] as the next page, black and white when [binarize]. */
    fun addPage(image: BufferedImage, binarize: Boolean) {
        val page = if (binarize || needsBinarization) AwtImages.binarize(image) else image
        val param = writer.defaultWriteParam
        val type = when (compression) {
            "CCITT_T4" -> "CCITT T.4"
            "CCITT_T6" -> "CCITT T.6"
            "LZW" -> "LZW"
            "DEFLATE" -> "Deflate"
            "JPEG" -> "JPEG"
            else -> null
        }
        if (type == null) {
            param.compressionMode = ImageWriteParam.MODE_DISABLED
        } else {
            param.compressionMode = ImageWriteParam.MODE_EXPLICIT
            param.compressionType = type
            if (type == "JPEG") param.compressionQuality = jpegQuality.coerceIn(0, 100) / 100f
        }
        val directory = TIFFDirectory.createFromMetadata(writer.getDefaultImageMetadata(ImageTypeSpecifier(page), param))
        val baseline = BaselineTIFFTagSet.getInstance()
        val resolution = arrayOf(longArrayOf(dpi.toLong(), 1L))
        directory.addTIFFField(TIFFField(baseline.getTag(BaselineTIFFTagSet.TAG_X_RESOLUTION), TIFFTag.TIFF_RATIONAL, 1, resolution))
        directory.addTIFFField(TIFFField(baseline.getTag(BaselineTIFFTagSet.TAG_Y_RESOLUTION), TIFFTag.TIFF_RATIONAL, 1, resolution))
        directory.addTIFFField(
            TIFFField(baseline.getTag(BaselineTIFFTagSet.TAG_RESOLUTION_UNIT), TIFFTag.TIFF_SHORT, 1,
                charArrayOf(BaselineTIFFTagSet.RESOLUTION_UNIT_INCH.toChar()))
        )
        userFields.forEach { directory.addTIFFField(fieldOf(it)) }
        writer.writeToSequence(IIOImage(page, null, directory.asMetadata), param)
    }

    /** Finishes the TIFF and returns its bytes. */
    fun finish(): ByteArray {
        writer.endWriteSequence()
        output.close()
        writer.dispose()
        return bytes.toByteArray()
    }

    fun discard() {
        output.close()
        writer.dispose()
    }

    private fun fieldOf(field: UserField): TIFFField = when (val value = field.value) {
        is String -> TIFFField(TIFFTag("user", field.tag, 1 shl TIFFTag.TIFF_ASCII), TIFFTag.TIFF_ASCII, 1, arrayOf(value))
        is Float, is Double -> TIFFField(TIFFTag("user", field.tag, 1 shl TIFFTag.TIFF_DOUBLE), TIFFTag.TIFF_DOUBLE, 1,
            doubleArrayOf((value as Number).toDouble()))
        is Number -> TIFFField(TIFFTag("user", field.tag, 1 shl TIFFTag.TIFF_SLONG), TIFFTag.TIFF_SLONG, 1, intArrayOf(value.toInt()))
        else -> TIFFField(TIFFTag("user", field.tag, 1 shl TIFFTag.TIFF_ASCII), TIFFTag.TIFF_ASCII, 1, arrayOf(value.toString()))
    }
}
