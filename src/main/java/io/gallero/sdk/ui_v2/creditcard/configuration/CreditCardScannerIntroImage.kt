/*
 * Sealed base for the credit card scanner's intro image choices, with four variants selected by a
 * "_type" discriminator. The invoke operator lets callers write CreditCardScannerIntroImage(map),
 * which hands the map to the matching variant's constructor. The static factories build each
 * variant directly.
 */
package io.gallero.sdk.ui_v2.creditcard.configuration

import android.os.Parcelable
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONObject

sealed class CreditCardScannerIntroImage : Parcelable {
    /**
     * The invoke operator reads the same "_type" key from a source map to choose which variant to
     * build.
     */
    abstract val _type: String

    constructor()

    companion object {
        @JvmStatic
        operator fun invoke(source: Map<String, Any>): CreditCardScannerIntroImage {
            // Matching on the names is exact and case-sensitive. A missing "_type" also falls
            // through to the exception, which then reports null.
            return when (source["_type"]) {
                "CreditCardIntroOneSideImage" -> CreditCardIntroOneSideImage(source)
                "CreditCardIntroTwoSidesImage" -> CreditCardIntroTwoSidesImage(source)
                "CreditCardNoImage" -> CreditCardNoImage(source)
                "CreditCardIntroCustomImage" -> CreditCardIntroCustomImage(source)
                else -> {
                    throw IllegalArgumentException("Unknown child class name: ${source["_type"]}")
                }
            }
        }

        @JvmStatic
        fun creditCardIntroOneSideImage(): CreditCardIntroOneSideImage = CreditCardIntroOneSideImage()
        @JvmStatic
        fun creditCardIntroTwoSidesImage(): CreditCardIntroTwoSidesImage = CreditCardIntroTwoSidesImage()
        @JvmStatic
        fun creditCardNoImage(): CreditCardNoImage = CreditCardNoImage()
        @JvmStatic
        fun creditCardIntroCustomImage(uri: String): CreditCardIntroCustomImage = CreditCardIntroCustomImage(uri)
    }

    /**
     * Each variant supplies its own JSON form and copy.
     */
    abstract fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject

    abstract fun clone(): CreditCardScannerIntroImage
}
