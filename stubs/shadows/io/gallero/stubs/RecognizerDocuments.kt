// Stand-in helper for the SDK's native recognizers: builds their GenericDocument results from what was read.
package io.gallero.stubs

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Point
import android.graphics.PointF
import android.graphics.Rect
import io.gallero.sdk.documentscanner.DocumentDetectionResult
import io.gallero.sdk.documentscanner.DocumentDetectionScores
import io.gallero.sdk.documentscanner.DocumentDetectionStatus
import io.gallero.sdk.geometry.LineSegmentFloat
import io.gallero.sdk.geometry.LineSegmentInt
import io.gallero.sdk.genericdocument.CommonFieldType
import io.gallero.sdk.genericdocument.Field
import io.gallero.sdk.genericdocument.FieldDataFormat
import io.gallero.sdk.genericdocument.FieldParsedData
import io.gallero.sdk.genericdocument.FieldType
import io.gallero.sdk.genericdocument.FieldValidationStatus
import io.gallero.sdk.genericdocument.GenericDocument
import io.gallero.sdk.genericdocument.GenericDocumentType
import io.gallero.sdk.genericdocument.OcrResult

/**
 * Documents, fields and quads as the recognizers return them: field types named
 * "<DocumentType>.<Field>", positions normalized to the image (0 to 1, clockwise from top-left).
 */
internal object RecognizerDocuments {

    fun field(
        documentType: String,
        name: String,
        value: String,
        status: FieldValidationStatus,
        confidence: Double,
        polygon: List<PointF>,
        commonType: CommonFieldType? = null,
        isoDate: String? = null
    ) = Field(
        type = FieldType(name, "$documentType.$name", "$documentType.$name", commonType),
        value = OcrResult(value, confidence),
        polygonInRoot = polygon,
        validationStatus = status,
        parsedData = isoDate?.let { listOf(FieldParsedData(FieldDataFormat.ISO_DATE, it)) } ?: emptyList()
    )

    fun document(
        type: String,
        fields: List<Field>,
        quad: List<PointF>,
        children: List<GenericDocument> = emptyList()
    ) = GenericDocument(
        type = GenericDocumentType(type, type, type),
        fields = fields,
        children = children,
        quad = quad,
        quadInRoot = quad,
        confidence = fields.mapNotNull { it.value?.confidence }.average().takeUnless { it.isNaN() } ?: 0.0,
        confidenceWeight = 1.0
    )

    /**
     * [box] (pixels of a [width] x [height] image) as a normalized quad.
     */
    fun quad(box: Rect, width: Int, height: Int): List<PointF> {
        val l = box.left.toFloat() / width
        val t = box.top.toFloat() / height
        val r = box.right.toFloat() / width
        val b = box.bottom.toFloat() / height
        return listOf(PointF(l, t), PointF(r, t), PointF(r, b), PointF(l, b))
    }

    /**
     * The "MRZ" document of a zone: one field per MRZ field, each placed over the characters it was
     * read from in its OCR line.
     */
    fun mrzDocument(mrz: MrzRules.Mrz, lines: List<RecognizerOcr.Item>, width: Int, height: Int): GenericDocument {
        val boxes = mrz.sourceLines.map { lines[it].box }
        val fields = mrz.fields.map { f ->
            val line = boxes[f.line]
            val length = mrz.format.length
            val box = Rect(
                line.left + line.width() * f.start / length, line.top,
                line.left + line.width() * f.end / length, line.bottom
            )
            field("MRZ", f.name, f.value, f.status, lines[mrz.sourceLines[f.line]].confidence, quad(box, width, height), f.commonType, f.isoDate)
        }
        val zone = Rect(boxes.first()).apply { boxes.forEach { union(it) } }
        return document("MRZ", fields, quad(zone, width, height))
    }

    /**
     * Plain document detection, for the stand-ins only: the page is the region brighter than the
     * midpoint between the image border's mean brightness and white. A bright border means the page
     * fills the frame. Returns the status and the page's box in pixels.
     */
    fun detectPage(bitmap: Bitmap): Pair<DocumentDetectionStatus, Rect?> {
        val w = bitmap.width
        val h = bitmap.height
        val pixels = IntArray(w * h)
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h)
        fun lum(p: Int) = (Color.red(p) * 299 + Color.green(p) * 587 + Color.blue(p) * 114) / 1000
        val margin = maxOf(1, minOf(w, h) / 50)
        var borderSum = 0L
        var borderCount = 0
        for (y in 0 until h) for (x in 0 until w) {
            if (x < margin || y < margin || x >= w - margin || y >= h - margin) {
                borderSum += lum(pixels[y * w + x]); borderCount++
            }
        }
        val border = borderSum / borderCount
        if (border > 160) return DocumentDetectionStatus.OK to Rect(0, 0, w, h)
        val threshold = (border + 255) / 2
        var box: Rect? = null
        for (y in 0 until h) for (x in 0 until w) {
            if (lum(pixels[y * w + x]) > threshold) {
                box = box?.apply { union(x, y) } ?: Rect(x, y, x + 1, y + 1)
            }
        }
        return when {
            box == null -> DocumentDetectionStatus.ERROR_NOTHING_DETECTED to null
            box.width() * box.height() < w * h / 10 -> DocumentDetectionStatus.OK_BUT_TOO_SMALL to box
            else -> DocumentDetectionStatus.OK to box
        }
    }

    /**
     * The detection result of [detectPage]'s box: its corners and edges in pixels and normalized;
     * the scores grade the box's size against the image (an axis-aligned box has right angles).
     */
    fun detectionResult(status: DocumentDetectionStatus, box: Rect?, width: Int, height: Int): DocumentDetectionResult {
        val points = box?.let {
            listOf(Point(it.left, it.top), Point(it.right, it.top), Point(it.right, it.bottom), Point(it.left, it.bottom))
        } ?: emptyList()
        val normalized = points.map { PointF(it.x.toFloat() / width, it.y.toFloat() / height) }
        fun <P, L> edges(p: List<P>, line: (P, P) -> L) =
            if (p.size == 4) listOf(line(p[0], p[1]), line(p[3], p[2])) to listOf(line(p[0], p[3]), line(p[1], p[2]))
            else emptyList<L>() to emptyList()
        val (horizontal, vertical) = edges(points, ::LineSegmentInt)
        val (horizontalNormalized, verticalNormalized) = edges(normalized, ::LineSegmentFloat)
        val widthScore = (box?.width() ?: 0).toDouble() / width
        val heightScore = (box?.height() ?: 0).toDouble() / height
        val sizeScore = widthScore * heightScore
        val right = if (box != null) 1.0 else 0.0
        val scores = DocumentDetectionScores(
            totalScore = (sizeScore + right) / 2,
            distanceScore = right,
            angleScore = right,
            sizeScore = sizeScore,
            aspectRatioScore = right,
            lineCoverageScore = right,
            widthScore = widthScore,
            heightScore = heightScore
        )
        return DocumentDetectionResult(status, scores, points, horizontal, vertical, normalized, horizontalNormalized, verticalNormalized)
    }
}
