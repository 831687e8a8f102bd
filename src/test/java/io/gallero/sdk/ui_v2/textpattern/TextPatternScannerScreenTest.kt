package io.gallero.sdk.ui_v2.textpattern

import androidx.lifecycle.viewModelScope
import io.gallero.sdk.textpattern.TextPatternScannerFactory
import io.gallero.sdk.textpattern.TextPatternScannerResult
import io.gallero.sdk.ui_v2.ScreenCamera
import io.gallero.sdk.ui_v2.common.camera.ScreenState
import io.gallero.sdk.ui_v2.textpattern.configuration.TextPatternScannerScreenConfiguration
import io.gallero.sdk.ui_v2.textpattern.screen.TextPatternViewModel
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
 * The text pattern scanner screen just behind the licence check: its configuration from the host's
 * JSON (a pattern to look for), its view model on the scanner the screen's module makes, fed by the
 * mock camera.
 */
@RunWith(RobolectricTestRunner::class)
class TextPatternScannerScreenTest {

    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun framesWithThePatternEndInTheScreensResult() {
        val configuration = TextPatternScannerScreenConfiguration(JSONObject(
            """{"sound": {"successBeepEnabled": false}, "successOverlay": {"timeout": 0},
               "scannerConfiguration": {"pattern": "[0-9]{6}"}}"""
        ))
        val viewModel = TextPatternViewModel(
            configuration = configuration,
            textPatternScannerWrapper = TextPatternScannerFactory().create(configuration.scannerConfiguration),
            dispatcher = Dispatchers.Main,
            flashAvailable = false,
            beeper = StubSoundController(),
        )
        val results = mutableListOf<TextPatternScannerResult>()
        viewModel.submitAction.onEach { results += it }.launchIn(viewModel.viewModelScope)
        viewModel.permissionEnabled.value = true
        viewModel.screenState.value = ScreenState.Shown

        val camera = ScreenCamera(folder.root, "METER", "COUNT 482913")
        viewModel.registerFrameHandlers(camera.view)
        camera.runUntil { results.isNotEmpty() }

        assertEquals("482913", results.single().rawText)
    }
}
