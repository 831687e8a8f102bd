package io.gallero.sdk.ui_v2.document.configuration

/**
 * When the document scanner's user guidance (hint text, polygon) is shown: always, never, or only while auto-capture is on.
 */
enum class UserGuidanceVisibility {
    ENABLED,
    DISABLED,
    AUTO_CAPTURE_ONLY;

    /** The JSON form is the constant's name, read back by [fromJson]. */
    fun toJson() = this.name

    companion object {
        @JvmStatic
        fun fromJson(json: String) = UserGuidanceVisibility.valueOf(json)
    }
}
