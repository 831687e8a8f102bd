package io.gallero.sdk.ui_v2.common

/**
 * The sound a screen plays when it has scanned something.
 */
enum class SoundType {
    /** A short, soft beep. */
    MODERN_BEEP,
    /** The classic scanner beep. */
    CLASSIC_BEEP;

    fun toJson() = this.name

    companion object {
        @JvmStatic
        fun fromJson(json: String) = SoundType.valueOf(json)
    }
}
