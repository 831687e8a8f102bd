package io.gallero.sdk.ui_v2.documentdata

import androidx.lifecycle.viewModelScope
import io.gallero.common.Result
import io.gallero.sdk.documentdata.DocumentDataExtractionStatus
import io.gallero.sdk.documentdata.DocumentDataExtractorCommonConfiguration
import io.gallero.sdk.documentdata.DocumentDataExtractorConfiguration
import io.gallero.sdk.documentdata.DocumentDataExtractorFactory
import io.gallero.sdk.genericdocument.fieldByTypeName
import io.gallero.sdk.security.SapSingleton
import io.gallero.sdk.ui_v2.ScreenCamera
import io.gallero.sdk.ui_v2.common.camera.ScreenState
import io.gallero.sdk.ui_v2.documentdata.configuration.DocumentDataExtractorNativeConfiguration
import io.gallero.sdk.ui_v2.documentdata.configuration.DocumentDataExtractorScreenConfiguration
import io.gallero.sdk.ui_v2.documentdata.configuration.DocumentDataExtractorUiResult
import io.gallero.sdk.ui_v2.documentdata.screen.DocumentDataExtractorViewModel
import io.gallero.sdk.util.snap.StubSoundController
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The document data extractor screen just behind the licence check: its configuration from the
 * host's JSON, its view model on the extractor the screen's module makes, fed by the mock camera
 * with a German passport (read through its MRZ).
 */
@RunWith(RobolectricTestRunner::class)
class DocumentDataExtractorScreenTest {

    @get:Rule
    val folder = TemporaryFolder()

    private val results = mutableListOf<DocumentDataExtractorUiResult>()
    private val closed = mutableListOf<Result.Failure>()

    /** Runs the screen's view model on passport frames until it gives a result or closes. */
    private fun scanPassport(configuration: DocumentDataExtractorScreenConfiguration) {
        // The licence manager as the SDK's initializer sets it up; its stand-in refuses every feature.
        SapSingleton.initializeSapManager(RuntimeEnvironment.getApplication(), null)
        val viewModel = DocumentDataExtractorViewModel(
            configuration = configuration,
            nativeConfiguration = DocumentDataExtractorNativeConfiguration(),
            scannerWrapper = DocumentDataExtractorFactory().create(configuration.scannerConfiguration),
            dispatcher = Dispatchers.Main,
            flashAvailable = false,
            beeper = StubSoundController(),
        )
        // What DocumentDataExtractorView does with the view model's result and close.
        viewModel.submitAction.onEach { results += DocumentDataExtractorUiResult(it.status, it.document, it.croppedImage) }
            .launchIn(viewModel.viewModelScope)
        viewModel.closeAction.onEach { closed += it }.launchIn(viewModel.viewModelScope)
        viewModel.permissionEnabled.value = true
        viewModel.screenState.value = ScreenState.Shown

        val camera = ScreenCamera(folder.root, "P<D<<MUSTERMANN<<ERIKA<<<<<<<<<<<<<<<<<<<<<<", "C4K7T9H251D<<6408125F2702283<<<<<<<<<<<<<<<8")
        viewModel.registerFrameHandlers(camera.view)
        camera.runUntil { results.isNotEmpty() || closed.isNotEmpty() }
    }

    @Test
    fun passportFramesEndInTheScreensResult() {
        scanPassport(DocumentDataExtractorScreenConfiguration(JSONObject("""{"sound": {"successBeepEnabled": false}}""")))

        val json = results.single().toJson()
        assertEquals(DocumentDataExtractionStatus.OK.name, json.getString("documentExtractionStatus"))
        assertEquals("MUSTERMANN", results.single().document!!.fieldByTypeName("Surname")!!.value!!.text)
    }

    @Test
    fun acceptedTypesNeedTheirLicenceSoTheRefusingLicenceClosesTheScreen() {
        val configuration = DocumentDataExtractorScreenConfiguration()
        configuration.scannerConfiguration =
            DocumentDataExtractorConfiguration(listOf(DocumentDataExtractorCommonConfiguration(listOf("DePassport"))))
        scanPassport(configuration)

        assertTrue(results.isEmpty())
        assertTrue(closed.single() is Result.InvalidLicenseError)
    }
}
