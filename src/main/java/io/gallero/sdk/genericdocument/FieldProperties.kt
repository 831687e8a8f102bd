package io.gallero.sdk.genericdocument

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Display defaults for a field. DisplayState decides whether a UI shows defaultDisplayText always,
 * only for a non-empty value, or never.
 */
@Parcelize
data class FieldProperties(
    /**
     * The text that should be used to display the field by default.
     */
    val defaultDisplayText: String,

    /**
     * The default display state of the field.
     */
    val defaultDisplayState: DisplayState
) : Parcelable {

    /**
     * Describes different display states.
     */
    enum class DisplayState {
        /**
         * The field is hidden.
         */
        Hidden,

        /**
         * The field value should only be displayed if it is not empty.
         */
        VisibleIfNotEmpty,

        /**
         * The field is always visible, even if its value is empty.
         */
        AlwaysVisible
    }
}
