package io.gallero.sdk.ui_v2.common

/**
 * How the device navigation bar looks under a screen.
 */
enum class NavigationBarMode {
    /** Light buttons, for dark backgrounds. */
    LIGHT,
    /** Dark buttons, for light backgrounds. */
    DARK,
    /** The navigation bar is hidden. */
    HIDDEN;

    fun toJson() = this.name

    companion object {
        @JvmStatic
        fun fromJson(json: String) = NavigationBarMode.valueOf(json)
    }
}
