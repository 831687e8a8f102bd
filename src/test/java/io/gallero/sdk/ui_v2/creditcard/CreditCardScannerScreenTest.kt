package io.gallero.sdk.ui_v2.creditcard

import androidx.lifecycle.viewModelScope
import io.gallero.sdk.creditcard.CreditCardScannerFactory
import io.gallero.sdk.creditcard.CreditCardScanningStatus
import io.gallero.sdk.genericdocument.fieldByTypeName
import io.gallero.sdk.ui_v2.ScreenCamera
import io.gallero.sdk.ui_v2.common.camera.ScreenState
import io.gallero.sdk.ui_v2.creditcard.configuration.CreditCardNativeConfiguration
import io.gallero.sdk.ui_v2.creditcard.configuration.CreditCardScannerScreenConfiguration
import io.gallero.sdk.ui_v2.creditcard.configuration.CreditCardScannerUiResult
import io.gallero.sdk.ui_v2.creditcard.screen.CreditCardViewModel
import io.gallero.sdk.util.snap.StubSoundController
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The credit card scanner screen just behind the licence check: its configuration from the host's
 * JSON, its view model on the scanner the screen's module makes, fed by the mock camera.
 */
@RunWith(RobolectricTestRunner::class)
class CreditCardScannerScreenTest {

    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun cardFramesEndInTheScreensResult() {
        val configuration = CreditCardScannerScreenConfiguration(JSONObject("""{"sound": {"successBeepEnabled": false}}"""))
        val viewModel = CreditCardViewModel(
            configuration = configuration,
            nativeConfiguration = CreditCardNativeConfiguration(),
            cardScannerWrapper = CreditCardScannerFactory().create(configuration.scannerConfiguration),
            dispatcher = Dispatchers.Main,
            flashAvailable = false,
            beeper = StubSoundController(),
        )
        // What CreditCardScannerView does with the view model's result.
        val results = mutableListOf<CreditCardScannerUiResult>()
        viewModel.submitAction.onEach { results += CreditCardScannerUiResult(it.scanningStatus, it.creditCard) }
            .launchIn(viewModel.viewModelScope)
        viewModel.permissionEnabled.value = true
        viewModel.screenState.value = ScreenState.Shown

        val camera = ScreenCamera(folder.root, "GALLERO BANK", "4111 1111 1111 1111", "VALID THRU 12/28", "JOHN Q SMITH", monospace = false, size = 44f)
        viewModel.registerFrameHandlers(camera.view)
        camera.runUntil { results.isNotEmpty() }

        val json = results.single().toJson()
        assertEquals(CreditCardScanningStatus.SUCCESS.name, json.getString("scanningStatus"))
        val card = results.single().creditCard!!
        assertEquals("4111111111111111", card.fieldByTypeName("CardNumber")!!.value!!.text)
        assertEquals("12/28", card.fieldByTypeName("ExpiryDate")!!.value!!.text)
        assertEquals("JOHN Q SMITH", card.fieldByTypeName("CardholderName")!!.value!!.text)
    }
}
