package io.gallero.sdk.ui_v2.creditcard.configuration

import android.os.Parcelable
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.creditcard.CreditCardScanningStatus
import io.gallero.sdk.genericdocument.GenericDocument
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * What the credit card scanner screen returns: how reading the card went ([scanningStatus]) and
 * the card's fields (number, expiry date, holder), or null when no card number was read.
 */
@Parcelize
data class CreditCardScannerUiResult(
    val scanningStatus: CreditCardScanningStatus,
    val creditCard: GenericDocument?,
) : Parcelable {

    /** The JSON the host receives, keyed by the field names; a missing card is null. */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        put("scanningStatus", scanningStatus.toJson())
        put("creditCard", creditCard?.toJson(config) ?: JSONObject.NULL)
    }
}
