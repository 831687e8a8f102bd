package io.gallero.sdk.ui_v2.mrz

import androidx.lifecycle.viewModelScope
import io.gallero.sdk.genericdocument.fieldByTypeName
import io.gallero.sdk.mrz.MrzScannerFactory
import io.gallero.sdk.ui_v2.ScreenCamera
import io.gallero.sdk.ui_v2.common.camera.ScreenState
import io.gallero.sdk.ui_v2.mrz.configuration.MrzNativeConfiguration
import io.gallero.sdk.ui_v2.mrz.configuration.MrzScannerScreenConfiguration
import io.gallero.sdk.ui_v2.mrz.configuration.MrzScannerUiResult
import io.gallero.sdk.ui_v2.mrz.screen.MrzViewModel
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
 * The MRZ scanner screen just behind the licence check: its configuration from the host's JSON,
 * its view model on the scanner the screen's module makes, fed by the mock camera.
 */
@RunWith(RobolectricTestRunner::class)
class MrzScannerScreenTest {

    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun passportFramesEndInTheScreensResult() {
        val configuration = MrzScannerScreenConfiguration(JSONObject("""{"sound": {"successBeepEnabled": false}}"""))
        val viewModel = MrzViewModel(
            configuration = configuration,
            nativeConfiguration = MrzNativeConfiguration(),
            mrzScannerWrapper = MrzScannerFactory().create(configuration.scannerConfiguration),
            dispatcher = Dispatchers.Main,
            flashAvailable = false,
            beeper = StubSoundController(),
        )
        // What MrzScannerView does with the view model's result.
        val results = mutableListOf<MrzScannerUiResult>()
        viewModel.submitAction.onEach { results += MrzScannerUiResult(rawMrz = it.rawMRZ, document = it.document) }
            .launchIn(viewModel.viewModelScope)
        viewModel.permissionEnabled.value = true
        viewModel.screenState.value = ScreenState.Shown

        val camera = ScreenCamera(folder.root, "P<UTOERIKSSON<<ANNA<MARIA<<<<<<<<<<<<<<<<<<<", "L898902C36UTO7408122F1204159ZE184226B<<<<<10")
        viewModel.registerFrameHandlers(camera.view)
        camera.runUntil { results.isNotEmpty() }

        val json = results.single().toJson()
        assertEquals("L898902C36UTO7408122F1204159ZE184226B<<<<<10", json.getString("rawMrz").lines().last())
        val document = results.single().document!!
        assertEquals("ERIKSSON", document.fieldByTypeName("Surname")!!.value!!.text)
        assertEquals("L898902C3", document.fieldByTypeName("DocumentNumber")!!.value!!.text)
    }
}
