package io.gallero.sdk.ui_v2.check

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import io.gallero.sdk.check.CheckMagneticInkStripScanningStatus
import io.gallero.sdk.check.entity.USACheck
import io.gallero.sdk.genericdocument.GenericDocument
import io.gallero.sdk.ui_v2.ScreenLaunch
import io.gallero.sdk_wrapper.document.rtuui.check_recognizer.SBDRtuUiCheckScanner
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The check scanner screen as the plugin starts it, cropping the check: the mock camera shows a
 * check where the finder is. The MICR symbols are printed as OCR reads them: A transit, C on-us.
 */
@RunWith(RobolectricTestRunner::class)
class CheckScannerScreenTest {

    @get:Rule
    val launch = ScreenLaunch()

    /** A white check on a dark desk: its payee line and MICR line. */
    private fun checkOnDesk(micr: String): Bitmap {
        val bitmap = Bitmap.createBitmap(640, 940, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.rgb(40, 40, 40))
        canvas.drawRect(100f, 255f, 540f, 452f, Paint().apply { color = Color.WHITE })
        val text = Paint().apply { color = Color.BLACK; textSize = 22f; isAntiAlias = true; typeface = Typeface.MONOSPACE }
        canvas.drawText("PAY TO THE ORDER OF", 120f, 310f, text)
        canvas.drawText(micr, 120f, 425f, text)
        return bitmap
    }

    @Test
    fun checkFramesEndInTheScreensResult() {
        val handler = SBDRtuUiCheckScanner(JSONObject(
            """{"sound": {"successBeepEnabled": false}, "scannerConfiguration": {"documentDetectionMode": "DETECT_AND_CROP_DOCUMENT"}}"""
        ), launch.delegate)
        launch.show(checkOnDesk("A011000015A 1234567890C 1001"))
        val screen = launch.start(CheckScannerActivity::class.java, handler.requestCode, handler::createIntentAndStartActivity)
        launch.run(screen)

        val answer = (launch.answerOf(screen, handler::handleActivityResult) as JSONObject).getJSONObject("data")
        assertEquals(CheckMagneticInkStripScanningStatus.SUCCESS.name, answer.getString("status"))
        val check = USACheck(GenericDocument(answer.getJSONObject("check")))
        assertEquals("011000015", check.transitNumber.field.value!!.text)
        assertEquals("1234567890", check.accountNumber.field.value!!.text)
    }
}
