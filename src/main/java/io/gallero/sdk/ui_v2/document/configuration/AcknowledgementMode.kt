package io.gallero.sdk.ui_v2.document.configuration

/**
 * When the acknowledgement screen follows a snap: for every page, only for pages whose quality is below the minimum, or never.
 */
enum class AcknowledgementMode {
    ALWAYS,
    BAD_QUALITY,
    NONE;

    /** The JSON form is the constant's name, read back by [fromJson]. */
    fun toJson() = this.name

    companion object {
        @JvmStatic
        fun fromJson(json: String) = AcknowledgementMode.valueOf(json)
    }
}
