package io.gallero.sdk.ui_v2.document.configuration

import android.os.Parcelable
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONObject

/**
 * Defines the behavioral model of the 'Preview' button of the Document Scanner UI.
 */
sealed class PreviewButton : Parcelable {
    /** The child class type name, available as a constant literal. */
    abstract val _type: String

    /**
   * Creates a copy of this object.
   */
    abstract fun clone(): PreviewButton

    /**
   * Returns a JSON presentation of this object.
   */
    abstract fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject

    companion object {
        /**
     * Creates a [PreviewButton] child object matching the "_type" entry
     * from either a (Java) Map or a (Kotlin) Map<String, Any?>.
     */
        @JvmStatic
        operator fun invoke(source: Map<String, Any?>): PreviewButton {
            // The value must equal one of these names exactly; a missing, null or non-string
            // "_type" matches no branch.
            when (source["_type"]) {
                "PagePreviewMode" -> return PagePreviewMode(source)
                "TextButtonMode" -> return TextButtonMode(source)
                "TextWithBadgeButtonMode" -> return TextWithBadgeButtonMode(source)
                "NoButtonMode" -> return NoButtonMode(source)
            }
            // Any unmatched "_type" ends here, so an unknown map never falls back to a default
            // child.
            throw IllegalArgumentException("Unknown child class name: ${source["_type"]}")
        }

        /**
         * Each factory returns a new child built by its no-argument constructor.
         */
        @JvmStatic
        fun pagePreviewMode(): PagePreviewMode = PagePreviewMode()
        @JvmStatic
        fun textButtonMode(): TextButtonMode = TextButtonMode()
        @JvmStatic
        fun textWithBadgeButtonMode(): TextWithBadgeButtonMode = TextWithBadgeButtonMode()
        @JvmStatic
        fun noButtonMode(): NoButtonMode = NoButtonMode()
    }
}
