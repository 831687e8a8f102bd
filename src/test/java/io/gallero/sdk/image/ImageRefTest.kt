/*
 * Exercises ImageRef under Robolectric: loading from a file path, a Bitmap, encoded or NV21
 * buffers and JSON, then reading pixels back, encoding, saving, hibernating and releasing. Each
 * test checks the shared image pool through GalleroSdkImageRefProfiler snapshots, so entries left
 * open by one test would show up in the next; the @After hook releases them all. Pixel checks
 * compare against the row-major colors array of a 4x2 pattern.
 */
package io.gallero.sdk.image

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Rect
import io.gallero.common.Result
import io.gallero.sdk.common.ImageSerializationMode
import java.io.File
import java.nio.ByteBuffer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The image-reference jobs, as the wrapper runs them once its licence check has passed. */
@RunWith(RobolectricTestRunner::class)
class ImageRefTest {

    @get:Rule
    val tmp = TemporaryFolder()

    /** 4x2: red, green, blue, white on top; black, grey, yellow, cyan below. */
    private val colors = intArrayOf(Color.RED, Color.GREEN, Color.BLUE, Color.WHITE, Color.BLACK, Color.GRAY, Color.YELLOW, Color.CYAN)

    /**
     * setPixels with stride 4 fills row by row, so colors[y * 4 + x] is the pixel at (x, y); for
     * example, index 5 is grey at (1, 1).
     */
    private fun pattern(): Bitmap = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888).apply { setPixels(colors, 0, 4, 0, 0, 4, 2) }

    /**
     * PNG is lossless, so decoding these bytes gives back exactly the colors array, and the exact
     * equality checks below depend on that.
     */
    private fun png(): ByteArray = java.io.ByteArrayOutputStream().also { pattern().compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()

    private fun pixels(bitmap: Bitmap) = IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }

    /**
     * Lists the ids of the images the pool still holds; an empty list means no reference of any
     * kind keeps an image alive.
     */
    private fun poolIds() = GalleroSdkImageRefProfiler.makeSnapshot().imageRefProfiles.map { it.refInfo.uniqueId }

    @After
    fun releaseAll() = ImageRef.releaseAllImages()

    @Test
    fun fileUriLoadInfoEncodeAndSave() {
        val file = tmp.newFile("page.png").apply { writeBytes(png()) }
        ImageRef.fromPath(file.path).use { image ->
            val info = image.info().getOrThrow()
            assertEquals(4, info.width)
            assertEquals(2, info.height)
            assertEquals(colors.toList(), pixels(image.toBitmap().getOrThrow()).toList())

            val encoded = image.encodeImage(EncodeImageOptions(format = EncodingFormat.PNG)).getOrThrow()
            assertEquals(colors.toList(), pixels(BitmapFactory.decodeByteArray(encoded, 0, encoded.size)).toList())

            // The out directory doesn't exist yet, so this check also relies on saveImage creating
            // it.
            val saved = File(tmp.root, "out/copy.png")
            image.saveImage(saved.path).getOrThrow()
            assertEquals(colors.toList(), pixels(BitmapFactory.decodeFile(saved.path)).toList())
        }
        assertTrue(poolIds().isEmpty())
        // A missing file doesn't make fromPath throw; the returned reference just isn't valid.
        assertNull(ImageRef.fromPath(File(tmp.root, "missing.png").path).getIfValid())
    }

    @Test
    fun serializeDeserializeAndReleaseFollowTheReferenceCounts() {
        val image = ImageRef.fromBitmap(pattern())
        val id = image.serialize()
        image.close()
        // The serialized reference keeps the image alive without any ImageRef open.
        assertEquals(listOf(id), poolIds())
        val before = GalleroSdkImageRefProfiler.makeSnapshot()

        val restored = ImageRef.fromJson(JSONObject().put("uniqueId", id))
        assertEquals(colors.toList(), pixels(restored.toBitmap().getOrThrow()).toList())
        val diff = GalleroSdkImageRefProfiler.diff(before, GalleroSdkImageRefProfiler.makeSnapshot()).getOrThrow()
        // The id shows up as modified, not added: fromJson reuses the pool entry that the
        // serialized id points to.
        assertEquals(listOf(id), diff.modified)
        // Once this closes, the pool is empty, so fromJson took over the reference that serialize
        // created, and releaseStrongReference then has nothing left to drop.
        restored.close()
        assertTrue(poolIds().isEmpty())
        assertFalse(ImageRef.releaseStrongReference(java.util.UUID.fromString(id)))
    }

    @Test
    fun bufferLoadsCropLazilyAndDirectBuffersToo() {
        val bytes = png()
        // Rect(1, 0, 3, 2) keeps columns 1 and 2 of both rows: green, blue over grey, yellow. In
        // LAZY mode nothing is decoded until toBitmap, hence zero memory.
        val lazy = ImageRef.fromEncodedBuffer(bytes, BufferImageLoadOptions(cropRect = Rect(1, 0, 3, 2), loadMode = BufferLoadMode.LAZY))
        assertEquals(0, GalleroSdkImageRefProfiler.makeSnapshot().totalMemoryConsumption)
        assertEquals(listOf(Color.GREEN, Color.BLUE, Color.GRAY, Color.YELLOW), pixels(lazy.toBitmap().getOrThrow()).toList())

        val direct = ByteBuffer.allocateDirect(bytes.size).put(bytes)
        val image = ImageRef.fromEncodedBuffer(direct, BufferImageLoadOptions(colorConversion = ColorConversion.GRAY))
        val gray = pixels(image.toBitmap().getOrThrow())
        assertTrue(gray.all { Color.red(it) == Color.green(it) && Color.green(it) == Color.blue(it) })
        // Index 3 is the white top-right pixel, which stays 255 after gray conversion.
        assertEquals(255, Color.red(gray[3]))

        // A buffer-mode JSON round trip carries the pixels themselves.
        val copy = ImageRef.fromJson(lazy.toJson(ImageSerializationMode.BUFFER))
        // Width 2 is the cropped width, so the JSON copy keeps the crop.
        assertEquals(2, copy.info().getOrThrow().width)
        listOf(lazy, image, copy).forEach { it.close() }
    }

    @Test
    fun hibernatedImageComesBackOnNextUse() {
        ImageRef.setHibernationCacheDirPath(tmp.newFolder("hibernation").path).getOrThrow()
        // Even at quality 100 the JPEG round trip drifts, which is why the check at (8, 8) allows
        // up to 7 per channel.
        ImageRef.setHibernationJpegQuality(100)
        val solid = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(200, 40, 40)) }
        ImageRef.fromBitmap(solid).use { image ->
            image.hibernate().getOrThrow()
            val profile = GalleroSdkImageRefProfiler.makeSnapshot().imageRefProfiles.single().imageInfo
            // Hibernation moves the image out of bitmap memory into the cache directory set above.
            assertEquals(0, profile.bitmapMemoryConsumption)
            assertTrue(profile.hibernationMemoryConsumption > 0)

            val back = image.toBitmap().getOrThrow().getPixel(8, 8)
            assertTrue(Math.abs(Color.red(back) - 200) < 8 && Math.abs(Color.green(back) - 40) < 8)
            // Using the image again reloads it and drops the hibernated copy.
            assertEquals(0, GalleroSdkImageRefProfiler.makeSnapshot().imageRefProfiles.single().imageInfo.hibernationMemoryConsumption)
        }
    }

    @Test
    fun clearAndReleaseAllDropImagesForEveryReference() {
        val image = ImageRef.fromBitmap(pattern())
        // other points at the same pool entry as image, by way of the serialized id.
        val other = ImageRef.deserialize(image.serialize())
        image.clear()
        // clear drops the image for every reference to it, not only for the one it was called on.
        assertTrue(other.info() is Result.InvalidImageRefError)

        ImageRef.fromBitmap(pattern())
        // 4 * 2 * 3 / 2 = 12 bytes: 8 for the 4x2 luma plane plus 4 for the shared chroma samples
        // of NV21.
        ImageRef.fromNv21(ByteArray(4 * 2 * 3 / 2) { 128.toByte() }, 4, 2)
        // Neither reference is closed, yet releaseAllImages removes both.
        assertEquals(2, poolIds().size)
        ImageRef.releaseAllImages()
        assertTrue(poolIds().isEmpty())
    }
}
