package io.gallero.sdk.documentscanner

/**
 * Which detector engine a [DocumentScanner] runs. Chosen once for the SDK at initialization
 * (GalleroSDKInitializer.documentScannerEngineMode) and carried in [DocumentScannerConfiguration].
 */
enum class DocumentScannerEngineMode {
    /** The edge-based detector, which needs no model files. */
    LEGACY,

    /** The model-based detector; the default. */
    ML;

    /** The constant name is the JSON form. */
    fun toJson(): String = name

    companion object {
        /** Parses the constant name; any other string throws IllegalArgumentException. */
        @JvmStatic
        fun fromJson(json: String): DocumentScannerEngineMode = valueOf(json)
    }
}
