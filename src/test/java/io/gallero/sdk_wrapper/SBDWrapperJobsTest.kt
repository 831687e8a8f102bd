/*
 * Calls the wrapper's static operations the way the plugin does, each answering through an
 * SBResultDelegate. Answers arrive through the main looper, so every call is followed by idling it
 * before the Recorder is read. initialize runs initializeSdk, which resolves with the licence
 * info. setInitialized writes SBWrapper's private flag by reflection for the uninitialized case.
 * Without a valid licence, gated calls reject with InvalidLicenseError, while licence info,
 * analytics and the mock camera still resolve.
 */
package io.gallero.sdk_wrapper

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import io.gallero.common.Result
import io.gallero.sdk.analytics.AnalyticsEventFactory
import io.gallero.sdk.analytics.GalleroAnalyticsManager
import io.gallero.sdk.camera.CameraViewType
import io.gallero.sdk.camera.GalleroCameraViewConfigurationProvider
import io.gallero.sdk_wrapper.document.operations.analytics.SBDAnalytics
import io.gallero.sdk_wrapper.document.operations.license.SBDLicenseOperations
import io.gallero.sdk_wrapper.document.operations.mock.SBDMock
import io.gallero.sdk_wrapper.document.operations.setup.SBDSetupOperations
import io.gallero.sdk_wrapper.exceptions.SBWrapperError
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The wrapper's setup, licence, analytics jobs and its gates, called as the plugin calls them.
 */
@RunWith(RobolectricTestRunner::class)
class SBDWrapperJobsTest {

    /** Records what an operation answers. */
    private class Recorder : SBResultDelegate {
        /**
         * Every resolved value and every rejection is kept, so single() can check there was
         * exactly one answer.
         */
        val results = mutableListOf<Any?>()
        val errors = mutableListOf<SBWrapperError>()
        override fun onResolvePromise(result: Any?) { results += result }
        override fun onRejectPromise(error: SBWrapperError) { errors += error }
    }

    private val application: Application = ApplicationProvider.getApplicationContext()

    /**
     * Runs everything queued on Robolectric's main looper, where the operations' answers and
     * Main-dispatcher coroutines run.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun initialize(): Recorder = Recorder().also {
        SBDSetupOperations.initializeSdk(application, JSONObject(), it)
        idle()
    }

    private fun setInitialized(value: Boolean) {
        // SBWrapper is an object, so the singleton itself is the instance whose private flag is
        // written.
        SBWrapper::class.java.getDeclaredField("initialized").apply { isAccessible = true }.setBoolean(SBWrapper, value)
    }

    @Test
    fun initializeAnswersTheLicenceInfoWhichIsNotValid() {
        val recorder = initialize()
        assertTrue(recorder.errors.isEmpty())
        // single() also fails if initialize resolved more or fewer times than once.
        val info = recorder.results.single() as JSONObject
        assertFalse(info.getBoolean("isValid"))
    }

    @Test
    fun licenceInfoAnswersTheSameNotValidInfo() {
        initialize()
        val recorder = Recorder()
        SBDLicenseOperations.getLicenseInfo(recorder)
        idle()
        assertFalse((recorder.results.single() as JSONObject).getBoolean("isValid"))
    }

    @Test
    fun aLicenceGatedCallAnswersInvalidLicenseAndRunsNothing() {
        initialize()
        val recorder = Recorder()
        SBDSetupOperations.cleanup(recorder)
        idle()
        assertTrue(recorder.results.isEmpty())
        // cleanup needs a valid licence. The refusal arrives as a rejection whose cause is the
        // InvalidLicenseError result, and nothing resolves.
        assertTrue(recorder.errors.single().cause is Result.InvalidLicenseError)
    }

    @Test
    fun anUninitializedCallAnswersApplicationNotSet() {
        setInitialized(false)
        val recorder = Recorder()
        SBDLicenseOperations.getLicenseInfo(recorder)
        idle()
        // With the flag cleared, even getLicenseInfo, which resolves without a valid licence, is
        // rejected with APPLICATION_NOT_SET.
        assertEquals(SBWrapperError.APPLICATION_NOT_SET, recorder.errors.single().code)
    }

    @Test
    fun analyticsEventsReachTheSubscriberUntilItIsRemoved() {
        initialize()
        val received = mutableListOf<JSONObject>()
        SBDAnalytics.subscribe(Recorder()) { received += it }
        register()
        assertEquals("retake_image", received.single().getString("name"))

        val removal = Recorder()
        // A null callback unsubscribes. The call resolves with null, and the event registered
        // afterwards leaves received at one entry.
        SBDAnalytics.subscribe(removal, null)
        idle()
        register()
        assertEquals(1, received.size)
        assertEquals(listOf<Any?>(null), removal.results)
    }

    @Test
    fun fenriZoSetsTheMockCameraUntilItIsGivenNoFrameImage() {
        initialize()
        val recorder = Recorder()
        // frameImagePath and delayBetweenFramesMs switch the camera to the mock type. An empty
        // object switches back to CameraX. Each call resolves with null.
        SBDMock.camera(JSONObject().put("frameImagePath", "/frames/page.png").put("delayBetweenFramesMs", 50), recorder)
        idle()
        val mock = GalleroCameraViewConfigurationProvider.cameraViewType as CameraViewType.Mock
        assertEquals("/frames/page.png", mock.resourceProvider.frameImagePath)
        assertEquals(50L, mock.delayBetweenFramesMs)

        SBDMock.camera(JSONObject(), recorder)
        idle()
        assertTrue(GalleroCameraViewConfigurationProvider.cameraViewType is CameraViewType.CameraX)
        assertEquals(listOf<Any?>(null, null), recorder.results)
    }

    private fun register() {
        // registerEvent is launched on the Main dispatcher, so idling the looper afterwards runs
        // it and its delivery to subscribers.
        CoroutineScope(Dispatchers.Main).launch {
            GalleroAnalyticsManager.registerEvent(AnalyticsEventFactory.retakeImage)
        }
        idle()
    }
}
