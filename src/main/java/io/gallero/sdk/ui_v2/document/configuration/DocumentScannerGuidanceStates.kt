/*
 * Holds one guidance text per camera detection state and converts the set to and from JSON. Every
 * field is a plain String. The map constructor only checks for each key and casts its value,
 * toJson writes the same eleven keys back, and clone reuses the strings as they are, which is a
 * full copy because Strings cannot change. The defaults are "?name" texts naming properties of
 * DocumentScannerTextLocalization. Unless a caller passes literal text, the words shown come from
 * that localization.
 */
package io.gallero.sdk.ui_v2.document.configuration

import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * The user guidance texts of the camera screen, one per document detection state; the camera
 * screen shows the one matching the current frame ([capturing] while a picture is being taken).
 */
@Parcelize
data class DocumentScannerGuidanceStates(
    var noDocumentFound: String = "?cameraUserGuidanceNoDocumentFound",
    var badAspectRatio: String = "?cameraUserGuidanceBadAspectRatio",
    var badAngles: String = "?cameraUserGuidanceBadAngles",
    var textHintOffCenter: String = "?cameraUserGuidanceTextHintOffCenter",
    var tooSmall: String = "?cameraUserGuidanceTooSmall",
    var tooNoisy: String = "?cameraUserGuidanceTooNoisy",
    var tooDark: String = "?cameraUserGuidanceTooDark",
    var orientationMismatch: String = "?cameraUserGuidanceOrientationMismatch",
    var readyToCapture: String = "?cameraUserGuidanceReadyToCapture",
    var captureManual: String = "?cameraUserGuidanceReadyToCaptureManual",
    var capturing: String = "?cameraUserGuidanceCapturing",
) : Parcelable {
    /**
     * An absent key falls back to the default above; a present key must hold a value of the
     * expected type, else the cast throws.
     */
    @Suppress("UNCHECKED_CAST")
    constructor(source: Map<String, Any?>) : this(
        noDocumentFound = if (source.containsKey("noDocumentFound")) source["noDocumentFound"] as String else "?cameraUserGuidanceNoDocumentFound",
        badAspectRatio = if (source.containsKey("badAspectRatio")) source["badAspectRatio"] as String else "?cameraUserGuidanceBadAspectRatio",
        badAngles = if (source.containsKey("badAngles")) source["badAngles"] as String else "?cameraUserGuidanceBadAngles",
        textHintOffCenter = if (source.containsKey("textHintOffCenter")) source["textHintOffCenter"] as String else "?cameraUserGuidanceTextHintOffCenter",
        tooSmall = if (source.containsKey("tooSmall")) source["tooSmall"] as String else "?cameraUserGuidanceTooSmall",
        tooNoisy = if (source.containsKey("tooNoisy")) source["tooNoisy"] as String else "?cameraUserGuidanceTooNoisy",
        tooDark = if (source.containsKey("tooDark")) source["tooDark"] as String else "?cameraUserGuidanceTooDark",
        orientationMismatch = if (source.containsKey("orientationMismatch")) source["orientationMismatch"] as String else "?cameraUserGuidanceOrientationMismatch",
        readyToCapture = if (source.containsKey("readyToCapture")) source["readyToCapture"] as String else "?cameraUserGuidanceReadyToCapture",
        captureManual = if (source.containsKey("captureManual")) source["captureManual"] as String else "?cameraUserGuidanceReadyToCaptureManual",
        capturing = if (source.containsKey("capturing")) source["capturing"] as String else "?cameraUserGuidanceCapturing",
    )

    /**
     * Delegates to the map constructor. A key that is present with a non-string value, or with
     * null, makes the String cast throw instead of yielding the default.
     */
    constructor(json: JSONObject) : this(json.toMap())

    /** Writes every field under the key the map constructor reads, so the result parses back. */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        // These keys match the map constructor's containsKey checks one for one. Renaming a key
        // here without renaming it there makes that state fall back to its default after a round
        // trip.
        put("noDocumentFound", noDocumentFound)
        put("badAspectRatio", badAspectRatio)
        put("badAngles", badAngles)
        put("textHintOffCenter", textHintOffCenter)
        put("tooSmall", tooSmall)
        put("tooNoisy", tooNoisy)
        put("tooDark", tooDark)
        put("orientationMismatch", orientationMismatch)
        put("readyToCapture", readyToCapture)
        // The field is named captureManual, but its default points at
        // cameraUserGuidanceReadyToCaptureManual. A new default must use the localization's
        // property name, not this field's name, for the "?name" lookup to find it.
        put("captureManual", captureManual)
        put("capturing", capturing)
    }

    /** A deep copy: nested configurations and colours are copied too. */
    fun clone(): DocumentScannerGuidanceStates = DocumentScannerGuidanceStates(
        noDocumentFound = noDocumentFound,
        badAspectRatio = badAspectRatio,
        badAngles = badAngles,
        textHintOffCenter = textHintOffCenter,
        tooSmall = tooSmall,
        tooNoisy = tooNoisy,
        tooDark = tooDark,
        orientationMismatch = orientationMismatch,
        readyToCapture = readyToCapture,
        captureManual = captureManual,
        capturing = capturing,
    )

    companion object {
        @JvmStatic
        fun default() = DocumentScannerGuidanceStates()
    }
}
