package io.gallero.sdk.genericdocument

import android.os.Parcel
import android.os.Parcelable

/**
 * An entity, represents properties of [GenericDocument].
 */
data class DocumentProperties(
    // The human readable document type name.
    // For example "USA Driver’s License", "South Africa ID", "EC IdentityCardFront", "ES IdentityCardBack", etc.
    val defaultDisplayText: String
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes only the display text. createFromParcel must read exactly one string in the same
     * position.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(defaultDisplayText)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DocumentProperties> =
            object : Parcelable.Creator<DocumentProperties> {
                override fun createFromParcel(parcel: Parcel): DocumentProperties {
                    // The !! throws if the parcel holds a null string where the display text
                    // should be.
                    return DocumentProperties(
                        parcel.readString()!!
                    )
                }

                override fun newArray(size: Int): Array<DocumentProperties?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
