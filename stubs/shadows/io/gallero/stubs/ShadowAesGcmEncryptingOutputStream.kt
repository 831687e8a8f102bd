// Stands in for the natives of io.gallero.cryptio.AesGcmEncryptingOutputStream (AES-GCM encryption via StubAesGcm).
package io.gallero.stubs

import io.gallero.common.Result
import io.gallero.cryptio.AesGcmEncryptingOutputStream
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.util.ReflectionHelpers

/**
 * As with decryption, this shadow writes the fixed value 1 as the pointer, where the native init
 * stores its own object; the cipher state stays in this shadow's engine.
 */
@Implements(AesGcmEncryptingOutputStream::class)
class ShadowAesGcmEncryptingOutputStream {

    @RealObject
    private lateinit var real: AesGcmEncryptingOutputStream

    private val engine = StubAesGcm(encrypt = true)

    /** Sets the stream's pointer as the native init does, so close() finishes the message. */
    @Implementation
    fun init(key: ByteArray, aad: ByteArray?): Result<Unit> = engine.init(key, aad).also {
        if (it is Result.Success) ReflectionHelpers.setField(real, "nativeImplPtr", 1L)
    }

    @Implementation
    fun crypt(inBuffer: ByteArray?, inBufferOffset: Int, inBufferLength: Int, outBuffer: ByteArray, outBufferOffset: Int, outBufferLength: Int): Result<Int> =
        engine.crypt(inBuffer, inBufferOffset, inBufferLength, outBuffer, outBufferOffset, outBufferLength)

    @Implementation
    fun getLastBytesRead(): Int = engine.lastBytesRead

    @Implementation
    fun cryptFinal(): Result<Unit> = engine.cryptFinal()

    @Implementation
    fun destroy() = engine.destroy()
}
