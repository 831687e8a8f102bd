package io.gallero.sdk.ui_v2

import android.graphics.Bitmap
import android.os.Looper
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import io.gallero.sdk.camera.CameraViewType
import io.gallero.sdk.camera.FenriZoResourceProvider
import io.gallero.sdk.ui.camera.mock.GalleroFenriZoView
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/**
 * The mock camera a screen test feeds: an activity holding a fenriZo view that delivers [image]
 * as its frames and, when [captured] is set, also as the picture it takes.
 */
internal class ScreenCamera(folder: File, image: Bitmap, captured: Boolean = false) {

    private val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
    private val frame = File(folder, "frame.png").also { file ->
        file.outputStream().use { image.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
    val view = GalleroFenriZoView(activity, null, CameraViewType.Mock(object : FenriZoResourceProvider {
        override val frameImagePath = "file://" + frame.absolutePath
        override val capturedImagePath: String? = if (captured) "file://" + frame.absolutePath else null
    }, delayBetweenFramesMs = 100))

    /** Shows the camera (once) and lets the main looper run until [done] holds or about 30 s pass. */
    fun runUntil(done: () -> Boolean) {
        if (view.parent == null) {
            activity.setContentView(FrameLayout(activity).apply {
                addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            })
        }
        repeat(300) {
            if (done()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
    }
}
