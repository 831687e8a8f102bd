package io.gallero.sdk.ui_v2.document.configuration

/**
 * Which image of a page the flow analyses and shows: the cropped document as taken, or the document with the page's filters applied.
 */
enum class DocumentAnalysisMode {
    UNFILTERED_DOCUMENT,
    FILTERED_DOCUMENT;

    /** The JSON form is the constant's name, read back by [fromJson]. */
    fun toJson() = this.name

    companion object {
        @JvmStatic
        fun fromJson(json: String) = DocumentAnalysisMode.valueOf(json)
    }
}
