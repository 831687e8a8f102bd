package io.gallero.sdk.ui_v2.vin

import androidx.lifecycle.viewModelScope
import io.gallero.sdk.ui_v2.ScreenCamera
import io.gallero.sdk.ui_v2.common.camera.ScreenState
import io.gallero.sdk.ui_v2.vin.configuration.VinScannerScreenConfiguration
import io.gallero.sdk.ui_v2.vin.configuration.VinScannerUiResult
import io.gallero.sdk.ui_v2.vin.screen.VinViewModel
import io.gallero.sdk.util.snap.StubSoundController
import io.gallero.sdk.vin.VinScannerFactory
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
 * The VIN scanner screen just behind the licence check: its configuration from the host's JSON
 * (with the confirmation alert), its view model on the scanner the screen's module makes, fed by
 * the mock camera.
 */
@RunWith(RobolectricTestRunner::class)
class VinScannerScreenTest {

    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun vinFramesEndInTheScreensResultOnceConfirmed() {
        val configuration = VinScannerScreenConfiguration(JSONObject("""{"sound": {"successBeepEnabled": false}, "confirmationAlertDialogEnabled": true}"""))
        val viewModel = VinViewModel(
            configuration = configuration,
            scannerWrapper = VinScannerFactory().create(configuration.scannerConfiguration),
            dispatcher = Dispatchers.Main,
            flashAvailable = false,
            beeper = StubSoundController(),
        )
        val results = mutableListOf<VinScannerUiResult>()
        viewModel.submitAction.onEach { results += it }.launchIn(viewModel.viewModelScope)
        viewModel.permissionEnabled.value = true
        viewModel.screenState.value = ScreenState.Shown

        val camera = ScreenCamera(folder.root, "VIN 1HGCM82633A004352")
        viewModel.registerFrameHandlers(camera.view)
        camera.runUntil { viewModel.confirmationDialog.value != null }
        val dialog = viewModel.confirmationDialog.value!!
        assertEquals("1HGCM82633A004352", dialog.config.subtitle.text)
        dialog.okButtonClick()
        camera.runUntil { results.isNotEmpty() }

        assertEquals("1HGCM82633A004352", results.single().toJson().getJSONObject("textResult").getString("rawText"))
    }
}
