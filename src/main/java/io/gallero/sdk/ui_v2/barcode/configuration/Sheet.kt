package io.gallero.sdk.ui_v2.barcode.configuration

import android.os.Parcelable
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.ui_v2.common.BadgedButton
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * How the list sheet of the multiple and find-and-pick use cases presents itself when closed
 * ([mode], [collapsedVisibleHeight]) and the round list button that opens it in
 * [SheetMode.BUTTON] mode.
 */
@Parcelize
data class Sheet(
    var mode: SheetMode = SheetMode.COLLAPSED_SHEET,
    var collapsedVisibleHeight: CollapsedVisibleHeight = CollapsedVisibleHeight.SMALL,
    var listButton: BadgedButton = BadgedButton(),
) : Parcelable {

    /** Missing keys take the defaults; enum values are given by name. */
    @Suppress("UNCHECKED_CAST")
    constructor(source: Map<String, Any?>) : this(
        mode = if (source.containsKey("mode")) SheetMode.valueOf(source["mode"] as String) else SheetMode.COLLAPSED_SHEET,
        collapsedVisibleHeight = if (source.containsKey("collapsedVisibleHeight"))
            CollapsedVisibleHeight.valueOf(source["collapsedVisibleHeight"] as String)
        else CollapsedVisibleHeight.SMALL,
        listButton = if (source.containsKey("listButton")) BadgedButton(source["listButton"] as Map<String, Any?>) else BadgedButton(),
    )

    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        put("mode", mode.name)
        put("collapsedVisibleHeight", collapsedVisibleHeight.name)
        put("listButton", listButton.toJson(config))
    }

    fun clone(): Sheet = Sheet(mode, collapsedVisibleHeight, listButton.clone())
}
