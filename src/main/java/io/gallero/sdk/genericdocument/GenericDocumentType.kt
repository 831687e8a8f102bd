/*
 * Describes a generic document's type by three names and an optional list index, and converts it
 * to and from a map, a JSONObject and an Android Parcel. The JSON constructor goes through the map
 * constructor, and both use the same keys that toJson writes. createFromParcel must read fields in
 * exactly the order writeToParcel writes them.
 */
package io.gallero.sdk.genericdocument

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONObject

data class GenericDocumentType(val name: String, val fullName: String, val normalizedName: String, val listIndex: Int? = null) : Parcelable {
    /**
     * A missing name key throws from getValue. A listIndex that is absent or JSONObject.NULL
     * becomes null, and any number is truncated to Int, so 2.0 gives 2.
     */
    constructor(source: Map<String, *>) : this(
        source.getValue("name") as String,
        source.getValue("fullName") as String,
        source.getValue("normalizedName") as String,
        if (source.containsKey("listIndex") && source["listIndex"] != JSONObject.NULL) (source["listIndex"] as Number).toInt() else null
    )
    
    constructor(json: JSONObject) : this(json.toMap())
    
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        put("name", name)
        put("fullName", fullName)
        put("normalizedName", normalizedName)
        // Null is written as JSONObject.NULL, so the key is always present and the map constructor
        // reads it back as null.
        put("listIndex", listIndex ?: JSONObject.NULL)
    }
    
    fun clone(): GenericDocumentType = copy()
    
    override fun describeContents(): Int = 0
    
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeString(fullName)
        dest.writeString(normalizedName)
        // Presence flag, followed by the value when present
        if (listIndex == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(listIndex)
        }
    }
    
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GenericDocumentType> = object : Parcelable.Creator<GenericDocumentType> {
            // The flag is read first. A 0 means no index was written, so the second readInt runs
            // only when a value is present.
            override fun createFromParcel(parcel: Parcel) = GenericDocumentType(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                if (parcel.readInt() == 0) null else parcel.readInt()
            )
            
            override fun newArray(size: Int) = arrayOfNulls<GenericDocumentType>(size)
        }
    }
}
