package io.gallero.sdk.ui_v2.common

enum class BottomBarMode {
    /** Displays a solid background */
    SOLID,
    /** Displays a gradient background */
    GRADIENT,
    /** Completely hides the bottom bar */
    HIDDEN;

    fun toJson() = this.name

    companion object {
        @JvmStatic
        fun fromJson(json: String) = BottomBarMode.valueOf(json)
    }
}
