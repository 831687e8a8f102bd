/*
 * Checks that the CameraX view shuts down its capture executor when it leaves the window, and
 * creates a fresh one when it is attached again.
 */
package io.gallero.sdk.ui.camera

import android.app.Activity
import android.widget.FrameLayout
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GalleroCameraXViewTest {

    @Test
    fun aDetachedCameraEndsItsThreadsWhileItsActivityLivesOnAndGetsNewOnesWhenAttachedAgain() {
        // A plain activity has no lifecycle for the camera to open with.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val camera = GalleroCameraXView(activity)
        activity.setContentView(camera)
        // Keeps the first executor, because reading the property after reattaching yields a
        // different one.
        val threads = camera.captureExecutor

        activity.setContentView(FrameLayout(activity))
        assertTrue(threads.isShutdown)

        activity.setContentView(camera)
        // Reads the property anew; the executor held earlier stays shut down.
        assertFalse(camera.captureExecutor.isShutdown)
    }
}
