/*
 * Runs the mock camera view on an image file and records what reaches a frame handler. Each test
 * names a PNG and builds the view with a resource provider pointing at it and a 100 ms frame
 * delay. It adds a recording handler before attaching the view to an activity, then advances the
 * main looper's clock. A readable file must yield repeated frames with the image's size and
 * colour, and a missing file must yield none.
 */
package io.gallero.sdk.ui.camera.mock

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import io.gallero.sdk.camera.CameraViewType
import io.gallero.sdk.camera.FenriZoResourceProvider
import io.gallero.sdk.camera.FrameHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class GalleroFenriZoViewTest {

    @get:Rule
    val folder = TemporaryFolder()

    /** Records the size and the centre pixel of each frame it gets. */
    private class RecordingFrameHandler : FrameHandler() {
        // One entry per frame: width, height and the centre pixel as an ARGB colour int.
        val frames = mutableListOf<Triple<Int, Int, Int>>()

        // Asks for the frame uncropped, which the 120x80 size check depends on.
        override val frameCroppingMode: FrameCroppingMode
            get() = FrameCroppingMode.FullFrame

        override fun handleFrame(previewFrame: Frame): Boolean {
            val bitmap = previewFrame.frame.toBitmap().getOrThrow()
            frames += Triple(previewFrame.width, previewFrame.height, bitmap.getPixel(bitmap.width / 2, bitmap.height / 2))
            return false
        }
    }

    private fun writeImage(color: Int): File {
        // The image is filled with one colour, so its centre pixel is that colour wherever the
        // centre falls.
        val bitmap = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
        // TemporaryFolder.newFile fails if the file already exists, so each test can write only
        // one image under this fixed name.
        return folder.newFile("frame.png").also { file -> file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) } }
    }

    private fun mockCamera(framePath: String): Pair<ComponentActivity, GalleroFenriZoView> {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val provider = object : FenriZoResourceProvider {
            override val frameImagePath = framePath
            override val capturedImagePath: String? = null
        }
        val view = GalleroFenriZoView(activity, null, CameraViewType.Mock(provider, delayBetweenFramesMs = 100))
        return activity to view
    }

    private fun attach(activity: ComponentActivity, view: GalleroFenriZoView) {
        activity.setContentView(FrameLayout(activity).apply {
            addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        })
        // Ten steps of 100 ms advance the clock by one second, about ten frame delays.
        repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }
    }

    @Test
    fun deliversTheImageFileAsFramesToAnAddedFrameHandler() {
        val (activity, view) = mockCamera("file://" + writeImage(Color.RED).absolutePath)
        val handler = RecordingFrameHandler()
        view.addFrameHandler(handler)
        attach(activity, view)

        // Requiring two or more frames shows that the feed repeats rather than delivering once.
        assertTrue("no frame delivered", handler.frames.size >= 2)
        assertEquals(Triple(120, 80, Color.RED), handler.frames.first())
    }

    @Test
    fun aMissingImageFileStopsTheFeedWithoutFrames() {
        val (activity, view) = mockCamera(File(folder.root, "missing.png").absolutePath)
        val handler = RecordingFrameHandler()
        view.addFrameHandler(handler)
        attach(activity, view)
        // With the second from attach, this gives the feed nine seconds in all, and none of that
        // time may produce a frame.
        repeat(80) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }

        assertEquals(0, handler.frames.size)
    }
}
