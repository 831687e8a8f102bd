package io.gallero.sdk_wrapper.document

import android.graphics.Bitmap
import android.graphics.Color
import androidx.test.core.app.ApplicationProvider
import io.gallero.common.Result
import io.gallero.sdk.entity.Language
import io.gallero.sdk.image.ImageRef
import io.gallero.stubs.TesseractSession
import io.gallero.sdk.persistence.page.PageFileType
import io.gallero.sdk_wrapper.document.operations.pdf_extraction.SBDExtractFromPdf
import io.gallero.sdk_wrapper.document.operations.setup.SBDSetupOperations
import io.gallero.sdk_wrapper.exceptions.SBWrapperError
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import javax.imageio.ImageIO
import kotlin.concurrent.thread

/**
 * The document, legacy page, TIFF and OCR jobs as the wrapper does them once its licence gate has let a
 * call through (the gate itself always refuses here): the SDK's document API, the legacy page
 * storage, the TIFF writer and the OCR engine the wrapper holds. Adding a page processes its image
 * and OCR reads it, which the SDK itself allows only with a licence.
 */
@RunWith(RobolectricTestRunner::class)
class DocumentJobsTest {

    @Before
    fun setUp() {
        // As the plugin's initialize leaves it; its answer (a licence that is not valid) is not needed.
        SBDSetupOperations.initializeSdk(ApplicationProvider.getApplicationContext(), JSONObject(), object : SBResultDelegate {
            override fun onResolvePromise(result: Any?) {}
            override fun onRejectPromise(error: SBWrapperError) {}
        })
        shadowOf(Looper.getMainLooper()).idle()
    }

    @After
    fun tearDown() {
        SBDWrapper.documentApi.deleteAllDocuments()
    }

    /** A light 200x150 page on a dark 400x300 background. */
    private fun pageImage(): ImageRef {
        val bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.rgb(30, 30, 30))
        for (y in 75 until 225) for (x in 100 until 300) bitmap.setPixel(x, y, Color.rgb(240, 20, 20))
        return ImageRef.fromBitmap(bitmap)
    }

    @Test
    fun aDocumentIsCreatedStoredLoadedClonedAndDeletedButItsPagesNeedTheLicence() {
        val api = SBDWrapper.documentApi
        val document = api.createDocument().getOrThrow()

        assertTrue(document.addPage(pageImage()) is Result.InvalidLicenseError)
        assertEquals(document.uuid, api.loadDocument(document.uuid).getOrThrow().toJson().getString("uuid"))
        assertTrue(document.uuid in api.storedDocumentIds().getOrThrow())

        val clone = document.cloneDocument().getOrThrow()
        assertNotEquals(document.uuid, clone.uuid)

        api.deleteDocument(document.uuid).getOrThrow()
        assertFalse(api.isDocumentExist(document.uuid).getOrThrow())
        assertTrue(api.isDocumentExist(clone.uuid).getOrThrow())
        assertTrue(api.loadDocument(document.uuid) is Result.Failure)
    }

    @Test
    fun theIdSetToItselfKeepsThePagesFilesAndAPageIsRemovedByItsIndex() {
        val document = SBDWrapper.documentApi.createDocument().getOrThrow()
        // The licence refuses the page's processing; the page and its original image stay.
        document.addPage(pageImage())
        val original = File(document.pages.single().originalFileUri.path!!)

        document.uuid = document.uuid
        assertTrue(original.exists())

        // On its own thread, so that a removal waiting on the documents' lock fails the test.
        var removal: Result<Unit>? = null
        thread(isDaemon = true) { removal = document.removePage(0) }.join(10_000)
        assertTrue(removal is Result.Success)
        assertEquals(0, document.pageCount)
        assertFalse(original.exists())
    }

    @Test
    fun imagesBecomeOneMultiPageTiff() {
        val file = File(ApplicationProvider.getApplicationContext<android.app.Application>().cacheDir, "pages.tiff")

        SBDWrapper.tiffGenerator.generateToFileFromImageRefs(listOf(pageImage(), pageImage()), file).getOrThrow()

        ImageIO.createImageInputStream(file).use { input ->
            val reader = ImageIO.getImageReaders(input).next()
            reader.input = input
            assertEquals(2, reader.getNumImages(true))
            assertEquals(400, reader.getWidth(0))
        }
    }

    @Test
    fun theOcrConfigsListTheLanguagesShippedIntoTheBlobsDirectory() {
        // The app ships its OCR languages into the SDK's blobs directory; here the machine's English.
        val blobs = SBDWrapper.blobManager.ocrBlobsDirectory
        assertTrue(Language.ENGLISH !in SBDWrapper.ocrEngine.installedLanguages)
        File(TesseractSession.machineTessdata(), "eng.traineddata").copyTo(File(blobs, "eng.traineddata"), overwrite = true)

        assertEquals(setOf(Language.ENGLISH), SBDWrapper.ocrEngine.installedLanguages)
        assertEquals(blobs, SBDWrapper.ocrEngine.languageDataPath)
    }

    @Test
    fun aLegacyPagesDocumentImageIsReplacedAndRemoved() {
        val storage = SBDWrapper.legacyPageFileStorage
        val pageId = storage.add(pageImage().toBitmap().getOrThrow())
        val replacement = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)

        storage.setImageForId(image = replacement, existingPageId = pageId, type = PageFileType.DOCUMENT)

        val file = File(storage.getImageURI(pageId = pageId, type = PageFileType.DOCUMENT).path!!)
        assertEquals(40, android.graphics.BitmapFactory.decodeFile(file.path).width)
        assertTrue(storage.remove(pageId))
        assertFalse(file.exists())
    }

    @Test
    fun legacyPagesExtractedFromAPdfAreStoredAndReturned() {
        val pdf = File(ApplicationProvider.getApplicationContext<android.app.Application>().cacheDir, "pages.pdf")
        PDDocument().use { document -> repeat(2) { document.addPage(PDPage(PDRectangle(200f, 100f))) }; document.save(pdf) }

        val pageIds = SBDExtractFromPdf.extractLegacyPages(JSONObject().put("pdfFileUri", "file://" + pdf.path))

        assertEquals(2, pageIds.size)
        pageIds.forEach { assertTrue(File(SBDWrapper.legacyPageFileStorage.getImageURI(pageId = it, type = PageFileType.ORIGINAL).path!!).exists()) }
    }
}
