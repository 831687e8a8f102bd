package io.gallero.sdk.ui_v2.document.configuration

import android.os.Parcelable
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONObject

/**
 * The image above an item of the introduction screen: one of the bundled pictures for a use case,
 * an image loaded from a URI ([CustomImage]), or none ([NoIntroImage]). The JSON form names the
 * child class in "_type".
 */
abstract class IntroImage : Parcelable {
    /** The child class type name, available as a constant literal. */
    abstract val _type: String

    /** Creates a copy of this object. */
    abstract fun clone(): IntroImage

    /** Returns a JSON presentation of this object. */
    abstract fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject

    companion object {
        /**
         * Creates the [IntroImage] child named by the map's "_type"; an unknown name throws, as
         * [PreviewButton] does.
         */
        @JvmStatic
        operator fun invoke(source: Map<String, Any?>): IntroImage = when (source["_type"]) {
            "NoIntroImage" -> NoIntroImage(source)
            "ReceiptsIntroImage" -> ReceiptsIntroImage(source)
            "MedicalCertificateIntroImage" -> MedicalCertificateIntroImage(source)
            "DocumentIntroImage" -> DocumentIntroImage(source)
            "CheckIntroImage" -> CheckIntroImage(source)
            "IdCardIntroImage" -> IdCardIntroImage(source)
            "CreditCardIntroImage" -> CreditCardIntroImage(source)
            "CustomImage" -> CustomImage(source)
            else -> throw IllegalArgumentException("Unknown child class name: ${source["_type"]}")
        }
    }
}
