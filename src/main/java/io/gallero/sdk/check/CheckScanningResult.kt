/*
 * Holds the outcome of a check scan: status, recognised check document, detection result and an
 * optional cropped image. It can be built from JSON or a map, written back with toJson, sent
 * through a Parcel, copied with clone and released with close.
 */
package io.gallero.sdk.check

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.documentscanner.DocumentDetectionResult
import io.gallero.sdk.genericdocument.GenericDocument
import io.gallero.sdk.image.ImageRef
import org.json.JSONObject

data class CheckScanningResult(
  val status: CheckMagneticInkStripScanningStatus = CheckMagneticInkStripScanningStatus.ERROR_NOTHING_FOUND,
  val check: GenericDocument?,
  val documentDetectionResult: DocumentDetectionResult?,
  val croppedImage: ImageRef? = null
) : AutoCloseable, Parcelable {

    /**
     * Converts the JSON to a map first, so both constructors share the same parse helpers.
     */
    constructor(json: JSONObject) : this(json.toMap())

    constructor(source: Map<String, Any?>) : this(
        parseStatus(source),
        parseCheck(source),
        parseDocumentDetectionResult(source),
        parseCroppedImage(source)
    )

    /**
     * Kept out of the primary constructor, so it takes no part in equality, copy or parceling.
     */
    private var _closed: Boolean = false

    companion object {
        private fun parseStatus(source: Map<String, Any?>): CheckMagneticInkStripScanningStatus {
            // A missing status falls back to ERROR_NOTHING_FOUND, and a present one must be a
            // String.
            return if (source.containsKey("status")) CheckMagneticInkStripScanningStatus.fromJson(
                source["status"] as String
            ) else CheckMagneticInkStripScanningStatus.ERROR_NOTHING_FOUND
        }

        private fun parseCheck(source: Map<String, Any?>): GenericDocument? {
            // getValue throws if the key is absent, so the check and documentDetectionResult keys
            // are required. JSONObject.NULL stands for no value.
            return if (source.getValue("check") != JSONObject.NULL) {
                GenericDocument(source.getValue("check") as Map<String, Any?>)
            } else null
        }

        private fun parseDocumentDetectionResult(source: Map<String, Any?>): DocumentDetectionResult? {
            return if (source.getValue("documentDetectionResult") != JSONObject.NULL) {
                DocumentDetectionResult(source.getValue("documentDetectionResult") as Map<String, Any?>)
            } else null
        }

        private fun parseCroppedImage(source: Map<String, Any?>): ImageRef? {
            // Unlike the previous two, this key may be missing. toJson omits it when images are
            // not serialized, so such JSON reads back with a null image.
            return if (source.containsKey("croppedImage") && source["croppedImage"] != JSONObject.NULL) {
                ImageRef.CREATOR.fromJson(source["croppedImage"] as Map<String, Any?>)
            } else null
        }

        @JvmField
        val CREATOR: Parcelable.Creator<CheckScanningResult> = object : Parcelable.Creator<CheckScanningResult> {
            // Reads fields in the order writeToParcel writes them. The status travels as its enum
            // name, not in its JSON form.
            override fun createFromParcel(parcel: Parcel) = CheckScanningResult(
                CheckMagneticInkStripScanningStatus.valueOf(parcel.readString()!!),
                parcel.readParcelable<GenericDocument>(CheckScanningResult::class.java.classLoader),
                parcel.readParcelable<DocumentDetectionResult>(CheckScanningResult::class.java.classLoader),
                parcel.readParcelable<ImageRef>(CheckScanningResult::class.java.classLoader)
            )
            override fun newArray(size: Int): Array<CheckScanningResult?> = arrayOfNulls(size)
        }
    }

    override fun describeContents() = 0

    fun clone(): CheckScanningResult = CheckScanningResult(
        status = status,
        check = check?.clone(),
        documentDetectionResult = documentDetectionResult?.clone(),
        croppedImage = croppedImage?.let { ImageRef(it.uniqueId, true) }
    )

    override fun close() {
        // Repeat calls return at once.
        if (_closed) return
        check?.close()
        croppedImage?.close()
        _closed = true
    }

    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        return JSONObject().apply {
            put("status", status.toJson())
            put("check", check?.toJson(config) ?: JSONObject.NULL)
            put("documentDetectionResult", documentDetectionResult?.toJson(config) ?: JSONObject.NULL)
            if (config.serializeImages) {
                put("croppedImage", croppedImage?.toJson(config.imageSerializationMode) ?: JSONObject.NULL)
            }
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(status.name)
        dest.writeParcelable(check, flags)
        dest.writeParcelable(documentDetectionResult, flags)
        dest.writeParcelable(croppedImage, flags)
    }
}
