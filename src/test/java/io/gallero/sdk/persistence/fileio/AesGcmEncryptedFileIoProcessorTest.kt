/*
 * Checks that AesGcmEncryptedFileIoProcessor writes bytes and images encrypted and reads them
 * back, and that reading fails with IOException for a renamed file, a different key or a changed
 * byte.
 */
package io.gallero.sdk.persistence.fileio

import android.graphics.Bitmap
import android.graphics.Color
import java.io.File
import java.io.IOException
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Encrypted storage through the AES-GCM file processor and its two streams. */
@RunWith(RobolectricTestRunner::class)
class AesGcmEncryptedFileIoProcessorTest {

    @get:Rule
    val tmp = TemporaryFolder()

    /**
     * 32 bytes, the key size that AES256 mode needs; the provider lambda ignores both of its
     * arguments.
     */
    private val key = ByteArray(32) { it.toByte() }
    private val processor = AesGcmEncryptedFileIoProcessor({ _, _ -> key }, AesGcmEncryptedFileIoProcessor.AESGCMEncrypterMode.AES256)

    @Test
    fun bytesAndImagesRoundTripEncrypted() {
        val data = ByteArray(10_000) { (it * 7).toByte() }
        val file = tmp.newFile("blob.bin")
        processor.write(data, file)
        // No 16-byte window of the file equals the first 16 plain bytes, so the data isn't stored
        // as it was given.
        assertFalse(file.readBytes().asList().windowed(16).any { it == data.asList().subList(0, 16) })
        assertArrayEquals(data, processor.read(file))

        val image = File(tmp.root, "page.png")
        val bitmap = Bitmap.createBitmap(5, 3, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.MAGENTA) }
        processor.writeImage(bitmap, Bitmap.CompressFormat.PNG, 100, image)
        val back = processor.readImage(image)!!
        assertEquals(5, back.width)
        assertEquals(Color.MAGENTA, back.getPixel(4, 2))

        // copyRaw leaves the plain content.
        val plain = File(tmp.root, "plain.bin")
        processor.copyRaw(file, plain)
        assertArrayEquals(data, plain.readBytes())
    }

    @Test
    fun tamperedRenamedOrWronglyKeyedFilesFail() {
        val file = tmp.newFile("a.bin")
        processor.write("secret".toByteArray(), file)

        val renamed = File(tmp.root, "b.bin").also { file.copyTo(it) }
        // The same bytes fail under another name, so the file name takes part in decryption.
        assertThrows(IOException::class.java) { processor.read(renamed) }

        val other = AesGcmEncryptedFileIoProcessor({ _, _ -> ByteArray(32) }, AesGcmEncryptedFileIoProcessor.AESGCMEncrypterMode.AES256)
        assertThrows(IOException::class.java) { other.read(file) }

        // Changing only the last byte is enough for authenticated decryption to reject the file.
        file.writeBytes(file.readBytes().also { it[it.size - 1] = (it[it.size - 1] + 1).toByte() })
        assertThrows(IOException::class.java) { processor.read(file) }
    }
}
