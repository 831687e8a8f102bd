/*
 * Holds the five user-guidance strings for the credit card scanner, and each one defaults to a
 * "?"-prefixed key. An instance can be built from a map or from a JSONObject, written back out as
 * JSON, and copied. The JSON constructor goes through the map constructor, so both paths share the
 * same per-field defaults.
 */
package io.gallero.sdk.ui_v2.creditcard.configuration

import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

@Parcelize
data class CreditCardScannerGuidanceStates(
    var noCardFound: String = "?creditCardUserGuidanceNoCardFound",
    var scanningProgress: String = "?creditCardUserGuidanceScanningProgress",
    var tooDark: String = "?creditCardUserGuidanceTooDark",
    var tooSmall: String = "?creditCardUserGuidanceTooSmall",
    var badPerspective: String = "?creditCardUserGuidanceBadPerspective"
) : Parcelable {

    /**
     * Only an absent key falls back to its default, so {"tooDark": "Too dark"} keeps the other
     * four defaults. A key that is present with a null or non-String value makes the cast throw.
     */
    constructor(source: Map<String, Any?>): this(
        noCardFound = if (source.containsKey("noCardFound")) source["noCardFound"] as String else "?creditCardUserGuidanceNoCardFound",
        scanningProgress = if (source.containsKey("scanningProgress")) source["scanningProgress"] as String else "?creditCardUserGuidanceScanningProgress",
        tooDark = if (source.containsKey("tooDark")) source["tooDark"] as String else "?creditCardUserGuidanceTooDark",
        tooSmall = if (source.containsKey("tooSmall")) source["tooSmall"] as String else "?creditCardUserGuidanceTooSmall",
        badPerspective = if (source.containsKey("badPerspective")) source["badPerspective"] as String else "?creditCardUserGuidanceBadPerspective"
    )

    constructor(json: JSONObject): this(json.toMap())

    /**
     * The config argument is never read, and all five fields are always written. Passing this
     * output to the JSON constructor therefore rebuilds an equal object.
     */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().also {
        it.put("noCardFound", noCardFound)
        it.put("scanningProgress", scanningProgress)
        it.put("tooDark", tooDark)
        it.put("tooSmall", tooSmall)
        it.put("badPerspective", badPerspective)
    }

    /**
     * Passing every field explicitly gives the same result as a plain copy().
     */
    fun clone(): CreditCardScannerGuidanceStates = copy(
        noCardFound = noCardFound,
        scanningProgress = scanningProgress,
        tooDark = tooDark,
        tooSmall = tooSmall,
        badPerspective = badPerspective
    )

    companion object {
        @JvmStatic
        fun default(): CreditCardScannerGuidanceStates = CreditCardScannerGuidanceStates()
    }
}
