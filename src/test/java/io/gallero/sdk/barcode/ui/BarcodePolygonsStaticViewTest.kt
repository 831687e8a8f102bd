/*
 * Checks that the polygon overlay shows one text item for each barcode of a scanned frame, and
 * empties when a frame has none. The mock camera reads its frame from a PNG path supplied by a
 * provider whose getter reads the mutable frame variable on each access, so reassigning frame
 * changes what the next shot sees. A counter frame handler attached to the camera runs the scanner
 * on a single shot and passes its results to the overlay's handler. Robolectric's main looper is
 * then advanced by a second before the assertions.
 */
package io.gallero.sdk.barcode.ui

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.FrameLayout
import android.widget.TextView
import androidx.activity.ComponentActivity
import io.gallero.sdk.GalleroSDKInitializer
import io.gallero.sdk.barcode.BarcodeCounterFrameHandler
import io.gallero.sdk.barcode.BarcodeScannerConfiguration
import io.gallero.sdk.barcode.BarcodeScannerFactory
import io.gallero.sdk.barcode.BarcodeTestImages
import io.gallero.sdk.camera.CameraViewType
import io.gallero.sdk.camera.FenriZoResourceProvider
import io.gallero.sdk.ui.camera.mock.GalleroFenriZoView
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration
import com.google.zxing.BarcodeFormat as ZxingFormat

/**
 * The scan-and-count overlay as a host app joins it: the polygon view inside the mock camera's
 * view, its result handler on a counter frame handler attached to the camera, one scan per shot.
 */
@RunWith(RobolectricTestRunner::class)
class BarcodePolygonsStaticViewTest {

    /**
     * TemporaryFolder gives each test a fresh directory for the PNG frames and deletes it
     * afterwards.
     */
    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun eachBarcodeOfAScannedFrameGetsItsItemViewAndAFrameWithoutBarcodesClearsThem() {
        var frame = BarcodeTestImages.pngFile(BarcodeTestImages.bitmapOf(ZxingFormat.QR_CODE to "GALLERO-QR", ZxingFormat.CODE_128 to "GALLERO-128"), folder.root)
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        GalleroSDKInitializer().initialize(activity.application)
        val camera = GalleroFenriZoView(activity, null, CameraViewType.Mock(object : FenriZoResourceProvider {
            // This is a getter rather than a stored value, so each frame read picks up the file
            // currently held in frame.
            override val frameImagePath get() = "file://" + frame.absolutePath
            override val capturedImagePath: String? = null
        }, delayBetweenFramesMs = 100))
        val polygons = BarcodePolygonsStaticView(activity)
        // The overlay fills the camera view, so its child item views sit over the frame.
        camera.addView(polygons, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        activity.setContentView(camera)
        val counter = BarcodeCounterFrameHandler.attach(camera, BarcodeScannerFactory().create(BarcodeScannerConfiguration.default()).getOrThrow())
        counter.addResultHandler(polygons.barcodesResultHandler)
        fun singleShot() {
            counter.performSingleShotScan()
            // The looper is advanced by one second, ten times the 100 ms delay between mock
            // frames.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        }

        singleShot()
        // Each child is cast to TextView, so the overlay's items are expected to be TextViews that
        // hold the barcode text.
        val items = (0 until polygons.childCount).map { (polygons.getChildAt(it) as TextView).text.toString() }
        // Sorting makes the check independent of the order of the overlay's children.
        assertEquals(listOf("GALLERO-128", "GALLERO-QR"), items.sorted())

        // A plain white frame gives the next shot no barcodes.
        frame = File(folder.root, "blank.png").also { file ->
            val blank = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
            file.outputStream().use { blank.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        singleShot()
        // The empty result must remove the earlier items rather than leave them on screen.
        assertEquals(0, polygons.childCount)
    }
}
