package io.gallero.sdk.ui_v2

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ApplicationProvider
import io.gallero.sdk.camera.CameraViewType
import io.gallero.sdk.camera.FenriZoResourceProvider
import io.gallero.sdk.camera.GalleroCameraViewConfigurationProvider
import io.gallero.sdk_wrapper.document.operations.setup.SBDSetupOperations
import io.gallero.sdk_wrapper.exceptions.SBWrapperError
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.rules.ExternalResource
import org.junit.rules.TemporaryFolder
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import java.io.File
import java.time.Duration

/**
 * A screen started as the plugin starts it once the SDK is initialized and the camera granted: its
 * SBDRtuUi* handler starts the activity for its request code, the mock camera shows the frame given
 * to [show], the screen runs on its frames, and its result goes back to the handler, which resolves
 * the call ([results]).
 */
class ScreenLaunch : ExternalResource() {

    private val folder = TemporaryFolder()
    private val application: Application = ApplicationProvider.getApplicationContext()
    private val screens = mutableListOf<ActivityController<out Activity>>()

    /** What the call is resolved with, or rejected with (an SBWrapperError). */
    val results = mutableListOf<Any?>()

    /** The delegate the handler resolves the call through. */
    val delegate = object : SBResultDelegate {
        override fun onResolvePromise(result: Any?) { results += result }
        override fun onRejectPromise(error: SBWrapperError) { results += error }
    }

    override fun before() {
        folder.create()
        SBDSetupOperations.initializeSdk(application, JSONObject(), object : SBResultDelegate {
            override fun onResolvePromise(result: Any?) {}
            override fun onRejectPromise(error: SBWrapperError) {}
        })
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA)
        // Animation frames run as the clock moves, as on a device. Left to run on their own, they move
        // the clock themselves: a screen's endless animation then never lets the looper idle, and the
        // mock camera delivers frame after frame within one tick.
        ShadowChoreographer.setPaused(true)
    }

    override fun after() {
        // The screens close and their last frames run, so that no frame stays pending for the next test.
        screens.forEach { it.pause().stop().destroy() }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        GalleroCameraViewConfigurationProvider.cameraViewType = CameraViewType.CameraX()
        folder.delete()
    }

    /** The mock camera's frames from now on: [image]. */
    fun show(image: Bitmap) {
        val frame = File(folder.root, "frame.png")
        frame.outputStream().use { image.compress(Bitmap.CompressFormat.PNG, 100, it) }
        GalleroCameraViewConfigurationProvider.cameraViewType = CameraViewType.Mock(object : FenriZoResourceProvider {
            override val frameImagePath = "file://" + frame.absolutePath
            override val capturedImagePath: String? = null
        }, delayBetweenFramesMs = 100)
    }

    /** A [width]x[height] camera frame: [lines] printed black on white from [top] down, [size] pixels high, at [left]. */
    fun textFrame(vararg lines: String, top: Float, left: Float, size: Float, monospace: Boolean = true, width: Int = 640, height: Int = 940): Bitmap {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val paint = Paint().apply {
            textSize = size
            isAntiAlias = true
            typeface = if (monospace) Typeface.MONOSPACE else Typeface.DEFAULT
        }
        Canvas(bitmap).apply {
            drawColor(Color.WHITE)
            lines.forEachIndexed { i, line -> drawText(line, left, top + size + i * size * 1.8f, paint) }
        }
        return bitmap
    }

    /** A plain activity, closed after the test as the screens are. */
    fun host(): ComponentActivity = Robolectric.buildActivity(ComponentActivity::class.java).also { screens += it }.setup().get()

    /** Starts the screen as its handler does ([start], for [requestCode]) and returns it running. */
    fun <A : Activity> start(screen: Class<A>, requestCode: Int, start: (Activity) -> Unit): A {
        val host = host()
        start(host)
        val started = shadowOf(host).nextStartedActivityForResult
        assertEquals(requestCode, started.requestCode)
        return Robolectric.buildActivity(screen, started.intent).also { screens += it }.setup().get()
    }

    /** Lets the screen run on its frames, about 100 ms a tick, until it finishes (at most 300 ticks). */
    fun run(screen: Activity) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) // the first frame lays the window out
        // The window draws only when asked to here; drawing it lays the screen out, as a frame does.
        val window = Canvas(Bitmap.createBitmap(screen.window.decorView.width, screen.window.decorView.height, Bitmap.Config.ARGB_8888))
        repeat(300) {
            if (screen.isFinishing) return
            screen.window.decorView.draw(window)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
    }

    /** The texts and content descriptions that [screen]'s composed views show now. */
    fun labels(screen: Activity): List<String> {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        fun roots(view: View): List<ViewRootForTest> = (if (view is ViewRootForTest) listOf(view) else emptyList()) +
            (if (view is ViewGroup) (0 until view.childCount).flatMap { roots(view.getChildAt(it)) } else emptyList())
        return roots(screen.window.decorView).flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = false) }.flatMap { node ->
            node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
                node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()
        }
    }

    /** Hands the finished screen's result to [handle] (the handler's), as SBDRtuUi does, and returns the call's answer. */
    fun answerOf(screen: Activity, handle: (Int, Intent?) -> Unit): Any? {
        assertTrue(screen.isFinishing)
        val result = shadowOf(screen)
        handle(result.resultCode, result.resultIntent)
        shadowOf(Looper.getMainLooper()).idle()
        return results.single()
    }
}
