/*
 * Runs the credit card screen end to end. The plugin's handler builds the launch intent, and
 * ScreenLaunch starts the activity and runs it on one drawn frame. The handler then turns the
 * activity result into the JSON answer, whose status and fields the test reads.
 */
package io.gallero.sdk.ui_v2.creditcard

import io.gallero.sdk.creditcard.CreditCardScanningStatus
import io.gallero.sdk.genericdocument.GenericDocument
import io.gallero.sdk.genericdocument.fieldByTypeName
import io.gallero.sdk.ui_v2.ScreenLaunch
import io.gallero.sdk_wrapper.document.rtuui.credit_card_scanner.SBDRtuUiCreditCardScanner
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The credit card scanner screen as the plugin starts it: the mock camera shows a card's lines
 * where the finder is.
 */
@RunWith(RobolectricTestRunner::class)
class CreditCardScannerScreenTest {

    @get:Rule
    val launch = ScreenLaunch()

    @Test
    fun cardFramesEndInTheScreensResult() {
        val handler = SBDRtuUiCreditCardScanner(JSONObject("""{"sound": {"successBeepEnabled": false}}"""), launch.delegate)
        // Four card lines are drawn as a proportional-font text frame, with the top-left of the
        // text at (165, 262) and the number printed in groups of four.
        launch.show(launch.textFrame("GALLERO BANK", "4111 1111 1111 1111", "VALID THRU 12/28", "JOHN Q SMITH", top = 262f, left = 165f, size = 22f, monospace = false))
        val screen = launch.start(CreditCardScannerActivity::class.java, handler.requestCode, handler::createIntentAndStartActivity)
        launch.run(screen)

        val answer = (launch.answerOf(screen, handler::handleActivityResult) as JSONObject).getJSONObject("data")
        assertEquals(CreditCardScanningStatus.SUCCESS.name, answer.getString("scanningStatus"))
        val card = GenericDocument(answer.getJSONObject("creditCard"))
        // The spaces drawn between the groups are gone from the recognized field, which holds the
        // 16 digits only.
        assertEquals("4111111111111111", card.fieldByTypeName("CardNumber")!!.value!!.text)
        // Only the date survives from the expiry line; the VALID THRU label printed before it is
        // not part of the field.
        assertEquals("12/28", card.fieldByTypeName("ExpiryDate")!!.value!!.text)
        assertEquals("JOHN Q SMITH", card.fieldByTypeName("CardholderName")!!.value!!.text)
    }
}
