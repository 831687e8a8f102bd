/*
 * Builds a DocumentScanningFlow from JSON, puts it in a Bundle, and flattens the Bundle into a
 * Parcel. It then reads the flow back and compares the result with the source, both as JSON and
 * through a sample of typed values. Nested objects choose their kinds through _type keys, so the
 * typed casts also confirm that the right kinds came back.
 */
package io.gallero.sdk.ui_v2.document.configuration

import android.os.Bundle
import android.os.Parcel
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DocumentScanningFlowTest {

    /**
     * The plugin's JSON becomes a [DocumentScanningFlow] that the scanner activity receives in a
     * Bundle under "CUSTOM_CONFIGURATION"; the camera screen's hand-ordered parcel must give every
     * value back.
     */
    @Test
    fun flowFromJsonSurvivesTheIntentBundle() {
        val flow = DocumentScanningFlow(JSONObject("""{
            "documentUuid": "doc-1",
            "outputSettings": {"pagesScanLimit": 3, "documentAnalysisMode": "FILTERED_DOCUMENT"},
            "screens": {
                "camera": {
                    "autoRotateImages": false,
                    "acknowledgement": {"acknowledgementMode": "ALWAYS", "minimumQuality": "GOOD"},
                    "captureFeedback": {"snapFeedbackMode": {"_type": "PageSnapFunnelAnimation", "overlayColor": "#11223380"}},
                    "introduction": {"items": [{"image": {"_type": "CustomImage", "uri": "file:///intro.png"}}]},
                    "userGuidance": {"visibility": "AUTO_CAPTURE_ONLY"}
                },
                "review": {"enabled": false}
            }
        }"""))
        val bundle = Bundle().apply { putParcelable("CUSTOM_CONFIGURATION", flow) }
        val parcel = Parcel.obtain()
        bundle.writeToParcel(parcel, 0)
        // Rewinds the parcel so reading starts at the beginning of what was written; without this
        // the read would start at the end.
        parcel.setDataPosition(0)
        // A Bundle read from a parcel needs a class loader that can find DocumentScanningFlow
        // before getParcelable can rebuild it.
        val received = Bundle.CREATOR.createFromParcel(parcel).apply { classLoader = javaClass.classLoader }
            .getParcelable<DocumentScanningFlow>("CUSTOM_CONFIGURATION")!!
        // Returned to Android's parcel pool once the flow has been read out.
        parcel.recycle()

        // Equal JSON strings cover every value the flow writes; the typed checks below pin a few
        // of them down by field.
        assertEquals(flow.toJson().toString(), received.toJson().toString())
        val camera = received.screens.camera
        assertEquals(AcknowledgementMode.ALWAYS, camera.acknowledgement.acknowledgementMode)
        // The overlay colour given as RGBA #11223380 comes back held as ARGB #80112233.
        assertEquals("#80112233", (camera.captureFeedback.snapFeedbackMode as PageSnapFunnelAnimation).overlayColor.value)
        assertEquals("file:///intro.png", (camera.introduction.items.single().image as CustomImage).uri)
        assertEquals(UserGuidanceVisibility.AUTO_CAPTURE_ONLY, camera.userGuidance.visibility)
        assertFalse(camera.autoRotateImages)
        assertEquals(3, received.outputSettings.pagesScanLimit)
        assertFalse(received.screens.review.enabled)
    }
}
