/*
 * Decrypts an AES-GCM stream through a native cipher as it is read. Source bytes are staged in
 * inBuffer, and each read hands the unconsumed slice to crypt, then advances by the count
 * getLastBytesRead reports. After the source ends, reads keep calling crypt with null input until
 * it yields nothing, then run cryptFinal once and report end of stream. Instances come only from
 * the factory, which runs init first.
 */
package io.gallero.cryptio

import io.gallero.common.Result
import java.io.FilterInputStream
import java.io.IOException
import java.io.InputStream

class AesGcmDecryptingInputStream private constructor(
    inputStream: InputStream,
    inBufferSize: Int = 4096
) : FilterInputStream(inputStream) {

    private val inBuffer = ByteArray(inBufferSize)
    private var inBufferOffset = 0
    private var inBufferEnd = 0
    private var outBufferSingleByte = ByteArray(1)
    private var finalized = false

    private external fun init(key: ByteArray, aad: ByteArray?): Result<Unit>
    private external fun crypt(
        inBuffer: ByteArray?, inBufferOffset: Int, inBufferLength: Int,
        outBuffer: ByteArray, outBufferOffset: Int, outBufferLength: Int
    ): Result<Int>
    private external fun getLastBytesRead(): Int
    private external fun cryptFinal(): Result<Unit>
    private external fun destroy()

    private var nativeImplPtr = 0L

    override fun read(): Int {
        var bytesRead: Int
        // crypt can consume input without producing output on a given call, so the single-byte
        // read retries until it gets a byte or -1.
        do {
            bytesRead = read(outBufferSingleByte, 0, 1)
        } while (bytesRead == 0)
        if (bytesRead == -1) return -1
        return outBufferSingleByte[0].toInt() and 0xFF
    }

    override fun read(b: ByteArray, off: Int, len: Int): Int {
        // Once cryptFinal has run, later reads return -1 without touching the
        // source.
        if (finalized) return -1
        if (len == 0) return 0

        // The buffer is refilled only when every staged byte has been consumed. At source end
        // inBufferEnd becomes -1 and the offset is reset to 0, so right after that the two differ
        // and the source is not read again.
        if (inBufferOffset == inBufferEnd) {
            inBufferOffset = 0
            inBufferEnd = `in`.read(inBuffer)
        }

        val result = crypt(
            if (inBufferEnd != -1) inBuffer else null,
            if (inBufferEnd != -1) inBufferOffset else 0,
            if (inBufferEnd != -1) inBufferEnd - inBufferOffset else 0,
            b, off, len
        )
        return when (result) {
            is Result.Success -> {
                val bytesRead = result.data
                if (bytesRead == 0 && inBufferEnd == -1) {
                    finalized = true
                    val finalResult = cryptFinal()
                    if (finalResult is Result.Failure) throw IOException(finalResult.message)
                    else -1
                } else {
                    // Example: with 4096 bytes staged and 100 consumed by crypt, the next call
                    // starts at offset 100 with 3996 bytes.
                    inBufferOffset += getLastBytesRead()
                    bytesRead
                }
            }
            is Result.Failure -> throw IOException(result.message)
        }
    }

    override fun close() {
        if (nativeImplPtr != 0L) {
            destroy()
            nativeImplPtr = 0L
        }
        super.close()
    }

    companion object {
        @JvmStatic
        fun createAesGcmDecryptingInputStream(
            inputStream: InputStream,
            key: ByteArray,
            aad: ByteArray? = null,
            inBufferSize: Int = 4096
        ): Result<AesGcmDecryptingInputStream> {
            val stream = AesGcmDecryptingInputStream(inputStream, inBufferSize)
            val result = stream.init(key, aad)
            if (result is Result.Failure) return result
            return Result.Success(stream)
        }
    }
}
