/*
 * Describes a scan screen's top bar: its title, bar mode, status bar mode, background color and
 * cancel button. It is built from the defaults, a map, a JSONObject or a Parcel, and written back
 * as JSON or a Parcel. Nested values read and write themselves through their own Parcelable and
 * JSON code. This class only fixes the order of the parts and the per-key fallbacks.
 */
package io.gallero.sdk.ui_v2.common

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import kotlinx.parcelize.parcelableCreator
import org.json.JSONObject

data class TopBarConfiguration(
        var title: StyledText = StyledText(false, "Scan Item", GalleroColor("?sbColorOnPrimary", false)),
        var mode: TopBarMode = TopBarMode.SOLID,
        var statusBarMode: StatusBarMode = StatusBarMode.LIGHT,
        var backgroundColor: GalleroColor = GalleroColor("?sbColorPrimary", false),
        var cancelButton: ButtonConfiguration = ButtonConfiguration(
                text = "Cancel",
                background = BackgroundStyle(GalleroColor("#00000000", false), GalleroColor("#00000000", false), 0.0),
                foreground = ForegroundStyle(color = GalleroColor("?sbColorOnPrimary", false))
        )
) : Parcelable {
    companion object {
        @JvmStatic
        fun `default`(): TopBarConfiguration = TopBarConfiguration()

        @JvmField
        val CREATOR: Parcelable.Creator<TopBarConfiguration> = object : Parcelable.Creator<TopBarConfiguration> {
            // The reads follow the exact order of writeToParcel. A null enum string fails the !!
            // check. A name with no matching constant makes enumValueOf throw.
            override fun createFromParcel(parcel: Parcel): TopBarConfiguration = TopBarConfiguration(
                    title = parcelableCreator<StyledText>().createFromParcel(parcel),
                    mode = enumValueOf<TopBarMode>(parcel.readString()!!),
                    statusBarMode = enumValueOf<StatusBarMode>(parcel.readString()!!),
                    backgroundColor = parcelableCreator<GalleroColor>().createFromParcel(parcel),
                    cancelButton = parcelableCreator<ButtonConfiguration>().createFromParcel(parcel)
            )
            override fun newArray(size: Int): Array<TopBarConfiguration?> = arrayOfNulls<TopBarConfiguration?>(size)
        }
    }

    /**
     * Each missing key falls back to the same literal default as the primary constructor. Because
     * those literals appear twice, changing a default means editing both places. backgroundColor
     * is read as a plain String, while title and cancelButton are read as nested maps. A present
     * key holding the wrong type throws a ClassCastException.
     */
    @Suppress("UNCHECKED_CAST")
    constructor(source: Map<String, Any?>) : this(
            title = if (source.containsKey("title")) StyledText(source["title"] as Map<String, Any?>) else StyledText(
                    false,
                    "Scan Item",
                    GalleroColor("?sbColorOnPrimary", false)
            ),
            mode = if (source.containsKey("mode")) TopBarMode.fromJson(source["mode"] as String) else TopBarMode.SOLID,
            statusBarMode = if (source.containsKey("statusBarMode")) StatusBarMode.fromJson(source["statusBarMode"] as String) else StatusBarMode.LIGHT,
            backgroundColor = if (source.containsKey("backgroundColor")) GalleroColor(source["backgroundColor"] as String, false) else GalleroColor("?sbColorPrimary", false),
            cancelButton = if (source.containsKey("cancelButton")) ButtonConfiguration (source["cancelButton"] as Map<String, Any?>) else ButtonConfiguration(
                    text = "Cancel",
                    background = BackgroundStyle(GalleroColor("#00000000", false), GalleroColor("#00000000", false), 0.0),
                    foreground = ForegroundStyle(color = GalleroColor("?sbColorOnPrimary", false))
            )
    )
    constructor(json: JSONObject) : this(json.toMap())

    override fun describeContents(): Int = 0
    /**
     * The field order here is the contract that createFromParcel reads back. Inserting, removing
     * or reordering a write shifts every later read.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        title.writeToParcel(dest, flags)
        // Enums are stored by constant name, which is what enumValueOf expects on the read side.
        dest.writeString(mode.name)
        dest.writeString(statusBarMode.name)
        backgroundColor.writeToParcel(dest, flags)
        cancelButton.writeToParcel(dest, flags)
    }

    /**
     * The config is passed down only to title and cancelButton. Each nested value builds its own
     * JSON.
     */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        val json = JSONObject()
        json.put("title", title.toJson(config))
        json.put("mode", mode.toJson())
        json.put("statusBarMode", statusBarMode.toJson())
        json.put("backgroundColor", backgroundColor.toJson())
        json.put("cancelButton", cancelButton.toJson(config))
        return json
    }
    /**
     * Title and cancelButton are copied through their own clone methods. The enums are reused as
     * they are. backgroundColor is rebuilt from its value through the single-argument constructor.
     */
    fun clone(): TopBarConfiguration = TopBarConfiguration(
            title = title.clone(),
            mode = mode,
            statusBarMode = statusBarMode,
            backgroundColor = GalleroColor(backgroundColor.value),
            cancelButton = cancelButton.clone()
    )
}
