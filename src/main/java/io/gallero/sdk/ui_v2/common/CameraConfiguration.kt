/*
 * Holds camera settings that can be built from a JSON object or a map, written back to JSON,
 * passed through Android parcels, and copied. The map constructor reads each key only when it is
 * present and otherwise uses the same defaults as the primary constructor. toJson writes the same
 * eleven keys. writeToParcel and Creator.createFromParcel must agree field by field. Enums travel
 * as their constant names, booleans as 1 or 0, and the zoom list as a count followed by that many
 * doubles.
 */
package io.gallero.sdk.ui_v2.common

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.ui.camera.CameraLiveScannerResolution
import org.json.JSONArray
import org.json.JSONObject

data class CameraConfiguration(
    var cameraModule: CameraModule = CameraModule.BACK,
    var zoomSteps: List<Double> = listOf(1.0, 2.0, 5.0),
    var defaultZoomFactor: Double = 1.0,
    var flashEnabled: Boolean = false,
    var minFocusDistanceLock: Boolean = false,
    var touchToFocusEnabled: Boolean = false,
    var pinchToZoomEnabled: Boolean = true,
    var orientationLockMode: OrientationLockMode = OrientationLockMode.NONE,
    var cameraPreviewMode: CameraPreviewMode = CameraPreviewMode.FILL_IN,
    var fpsLimit: Int = 20,
    var cameraLiveScannerResolution: CameraLiveScannerResolution = CameraLiveScannerResolution.FULL_HD
) : Parcelable {
    /**
     * Converts with toMap and hands the result to the map constructor, so the same key and cast
     * rules apply to JSON input.
     */
    constructor(json: JSONObject) : this(json.toMap())
    /**
     * A key that is present must hold the expected type. A null or wrongly typed value makes the
     * cast throw rather than fall back to the default. Numbers accept any Number subtype:
     * zoomSteps [1, 3] becomes [1.0, 3.0], and fpsLimit 29.9 truncates to 29.
     */
    constructor(source: Map<String, Any?>) : this(
        if (source.containsKey("cameraModule")) CameraModule.fromJson(source["cameraModule"] as String) else CameraModule.BACK,
        if (source.containsKey("zoomSteps")) (source["zoomSteps"] as List<*>).map { (it as Number).toDouble() }.toList() else listOf(1.0, 2.0, 5.0),
        if (source.containsKey("defaultZoomFactor")) (source["defaultZoomFactor"] as Number).toDouble() else 1.0,
        if (source.containsKey("flashEnabled")) source["flashEnabled"] as Boolean else false,
        if (source.containsKey("minFocusDistanceLock")) source["minFocusDistanceLock"] as Boolean else false,
        if (source.containsKey("touchToFocusEnabled")) source["touchToFocusEnabled"] as Boolean else false,
        if (source.containsKey("pinchToZoomEnabled")) source["pinchToZoomEnabled"] as Boolean else true,
        if (source.containsKey("orientationLockMode")) OrientationLockMode.fromJson(source["orientationLockMode"] as String) else OrientationLockMode.NONE,
        if (source.containsKey("cameraPreviewMode")) CameraPreviewMode.fromJson(source["cameraPreviewMode"] as String) else CameraPreviewMode.FILL_IN,
        if (source.containsKey("fpsLimit")) (source["fpsLimit"] as Number).toInt() else 20,
        if (source.containsKey("cameraLiveScannerResolution")) CameraLiveScannerResolution.fromJson(source["cameraLiveScannerResolution"] as String) else CameraLiveScannerResolution.FULL_HD
    )

    /**
     * The config argument is not read here, so every call produces the same keys.
     */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        return JSONObject().apply {
            put("cameraModule", cameraModule.toJson())
            put("zoomSteps", JSONArray().apply {
                // Steps keep their list order, so index positions survive into the JSON array.
                zoomSteps.forEach { put(it) }
            })
            put("defaultZoomFactor", defaultZoomFactor)
            put("flashEnabled", flashEnabled)
            put("minFocusDistanceLock", minFocusDistanceLock)
            put("touchToFocusEnabled", touchToFocusEnabled)
            put("pinchToZoomEnabled", pinchToZoomEnabled)
            put("orientationLockMode", orientationLockMode.toJson())
            put("cameraPreviewMode", cameraPreviewMode.toJson())
            put("fpsLimit", fpsLimit)
            put("cameraLiveScannerResolution", cameraLiveScannerResolution.toJson())
        }
    }

    /**
     * Returns 0 because the parcel carries only strings, ints and doubles.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order here is the read order in Creator.createFromParcel, and reordering either
     * side shifts every later field. For example, the default zoom list is written as int 3
     * followed by 1.0, 2.0 and 5.0. The flags argument is ignored.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(cameraModule.name)
        dest.writeInt(zoomSteps.size)
        zoomSteps.forEach { dest.writeDouble(it) }
        dest.writeDouble(defaultZoomFactor)
        dest.writeInt(if (flashEnabled) 1 else 0)
        dest.writeInt(if (minFocusDistanceLock) 1 else 0)
        dest.writeInt(if (touchToFocusEnabled) 1 else 0)
        dest.writeInt(if (pinchToZoomEnabled) 1 else 0)
        dest.writeString(orientationLockMode.name)
        dest.writeString(cameraPreviewMode.name)
        dest.writeInt(fpsLimit)
        dest.writeString(cameraLiveScannerResolution.name)
    }

    companion object {
        /**
         * Gives an instance with every constructor default: back camera, zoom steps 1, 2 and 5,
         * fill-in preview, and a 20 fps limit.
         */
        @JvmStatic
        fun default() = CameraConfiguration()

        /**
         * JvmField exposes CREATOR as a static field, which is where the Android parcel framework
         * looks for it.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<CameraConfiguration> = Creator()
    }

    class Creator : Parcelable.Creator<CameraConfiguration> {
        override fun createFromParcel(parcel: Parcel): CameraConfiguration {
            // Relies on the enum name written by writeToParcel. A null string fails the !! check,
            // and an unknown name makes valueOf throw.
            val cameraModule = CameraModule.valueOf(parcel.readString()!!)
            val zoomStepsSize = parcel.readInt()
            val zoomSteps = mutableListOf<Double>()
            // Reads exactly the count written before the list, so the next readDouble lands on
            // defaultZoomFactor.
            repeat(zoomStepsSize) { zoomSteps.add(parcel.readDouble()) }
            val defaultZoomFactor = parcel.readDouble()
            // Any nonzero int reads as true, matching the 1 or 0 written for each boolean.
            val flashEnabled = parcel.readInt() != 0
            val minFocusDistanceLock = parcel.readInt() != 0
            val touchToFocusEnabled = parcel.readInt() != 0
            val pinchToZoomEnabled = parcel.readInt() != 0
            val orientationLockMode = OrientationLockMode.valueOf(parcel.readString()!!)
            val cameraPreviewMode = CameraPreviewMode.valueOf(parcel.readString()!!)
            val fpsLimit = parcel.readInt()
            val cameraLiveScannerResolution = CameraLiveScannerResolution.valueOf(parcel.readString()!!)
            return CameraConfiguration(cameraModule, zoomSteps, defaultZoomFactor, flashEnabled, minFocusDistanceLock, touchToFocusEnabled, pinchToZoomEnabled, orientationLockMode, cameraPreviewMode, fpsLimit, cameraLiveScannerResolution)
        }

        override fun newArray(size: Int): Array<CameraConfiguration?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * map builds a new zoom list, so reassigning or replacing the list on either instance leaves
     * the other unaffected. The generated copy() would share the same list reference. Enum and
     * primitive fields are plain values.
     */
    fun clone(): CameraConfiguration {
        return CameraConfiguration(
            cameraModule = cameraModule,
            zoomSteps = zoomSteps.map { it },
            defaultZoomFactor = defaultZoomFactor,
            flashEnabled = flashEnabled,
            minFocusDistanceLock = minFocusDistanceLock,
            touchToFocusEnabled = touchToFocusEnabled,
            pinchToZoomEnabled = pinchToZoomEnabled,
            orientationLockMode = orientationLockMode,
            cameraPreviewMode = cameraPreviewMode,
            fpsLimit = fpsLimit,
            cameraLiveScannerResolution = cameraLiveScannerResolution
        )
    }
}
