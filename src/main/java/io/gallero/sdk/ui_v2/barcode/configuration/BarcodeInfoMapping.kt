package io.gallero.sdk.ui_v2.barcode.configuration

import android.os.Parcelable
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.StyledText
import android.os.Parcel
import kotlinx.parcelize.Parceler
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.WriteWith
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject

/**
 * The item-mapping step of the single and multiple use cases: the [barcodeItemMapper] that turns
 * a scanned code into title, subtitle and image, and the sheet shown while it works
 * ([loadingMessage]) or after it failed ([errorState]). The mapper is live code: it is not written
 * to JSON, and a parcel carries only a key under which [BarcodeItemMapperParceler] keeps it in this
 * process, so it reaches the scanner activity started with this configuration.
 */
@Parcelize
data class BarcodeInfoMapping(
    var sheetColor: GalleroColor = GalleroColor("?sbColorSurface", false),
    var dividerColor: GalleroColor = GalleroColor("?sbColorOutline", false),
    var modalOverlayColor: GalleroColor = GalleroColor("?sbColorModalOverlay", false),
    var loadingMessage: StyledText = StyledText(
        text = "Loading message for barcode info mapping.",
        color = GalleroColor("?sbColorPrimary", false),
    ),
    var errorState: BarcodeItemErrorState = BarcodeItemErrorState(),
    /** The mapper asked for each new item; null means items show their own text and format. */
    var barcodeItemMapper: @WriteWith<BarcodeItemMapperParceler> BarcodeItemMapper? = null,
) : Parcelable {

    /** Missing keys take the defaults; colours are read as RGBA strings. */
    @Suppress("UNCHECKED_CAST")
    constructor(source: Map<String, Any?>) : this() {
        source["sheetColor"]?.let { sheetColor = GalleroColor(it as String, false) }
        source["dividerColor"]?.let { dividerColor = GalleroColor(it as String, false) }
        source["modalOverlayColor"]?.let { modalOverlayColor = GalleroColor(it as String, false) }
        source["loadingMessage"]?.let { loadingMessage = StyledText(it as Map<String, Any?>) }
        source["errorState"]?.let { errorState = BarcodeItemErrorState(it as Map<String, Any?>) }
    }

    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        put("sheetColor", sheetColor.toJson())
        put("dividerColor", dividerColor.toJson())
        put("modalOverlayColor", modalOverlayColor.toJson())
        put("loadingMessage", loadingMessage.toJson(config))
        put("errorState", errorState.toJson(config))
    }

    /** The mapper is shared, not copied. */
    fun clone(): BarcodeInfoMapping = BarcodeInfoMapping(
        GalleroColor(sheetColor.value),
        GalleroColor(dividerColor.value),
        GalleroColor(modalOverlayColor.value),
        loadingMessage.clone(),
        errorState.clone(),
        barcodeItemMapper,
    )
}

/**
 * Parcels a [BarcodeItemMapper] by reference: the mapper is kept in a process-wide table and only
 * its key is written, so the activity that unparcels the configuration in the same process gets
 * the same mapper back. A parcel read in another process finds no entry and yields null.
 */
object BarcodeItemMapperParceler : Parceler<BarcodeItemMapper?> {
    private val mappers = ConcurrentHashMap<String, BarcodeItemMapper>()

    override fun create(parcel: Parcel): BarcodeItemMapper? =
        parcel.readString()?.let { mappers[it] }

    override fun BarcodeItemMapper?.write(parcel: Parcel, flags: Int) {
        val key = this?.let { "${it.javaClass.name}@${System.identityHashCode(it)}" }
        if (key != null) mappers[key] = this!!
        parcel.writeString(key)
    }
}
