package io.gallero.sdk.ui_v2.common

/**
 * How the device status bar looks over a screen.
 */
enum class StatusBarMode {
    /** Light icons, for dark backgrounds. */
    LIGHT,
    /** Dark icons, for light backgrounds. */
    DARK,
    /** The status bar is hidden. */
    HIDDEN;

    fun toJson() = this.name

    companion object {
        @JvmStatic
        fun fromJson(json: String) = StatusBarMode.valueOf(json)
    }
}
