package io.gallero.sdk.ui_v2.common

/**
 * How a screen's top bar is drawn.
 */
enum class TopBarMode {
    /** A solid background. */
    SOLID,
    /** A gradient fading into the camera preview. */
    GRADIENT,
    /** No top bar. */
    HIDDEN;

    fun toJson() = this.name

    companion object {
        @JvmStatic
        fun fromJson(json: String) = TopBarMode.valueOf(json)
    }
}
