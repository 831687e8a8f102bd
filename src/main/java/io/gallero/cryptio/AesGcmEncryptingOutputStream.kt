/*
 * Encrypts bytes with a native AES-GCM cipher as they are written and passes the output to the
 * wrapped stream. Each write feeds its input to crypt in pieces sized by what the native side
 * consumes per call, and writes whatever output fits in outBuffer. close finalizes the cipher,
 * drains any remaining output, closes the target and then releases native state. The constructor
 * is public, but init is called only from the factory.
 */
package io.gallero.cryptio

import io.gallero.common.Result
import java.io.FilterOutputStream
import java.io.IOException
import java.io.OutputStream

class AesGcmEncryptingOutputStream(
    outputStream: OutputStream,
    outBufferSize: Int = 4096
) : FilterOutputStream(outputStream) {

    private val inBuffer = ByteArray(1)
    private val outBuffer = ByteArray(outBufferSize)

    private external fun init(key: ByteArray, aad: ByteArray?): Result<Unit>
    private external fun crypt(
        inBuffer: ByteArray?, inBufferOffset: Int, inBufferLength: Int,
        outBuffer: ByteArray, outBufferOffset: Int, outBufferLength: Int
    ): Result<Int>
    private external fun getLastBytesRead(): Int
    private external fun cryptFinal(): Result<Unit>
    private external fun destroy()

    private var nativeImplPtr = 0L

    override fun write(b: Int) {
        inBuffer[0] = b.toByte()
        write(inBuffer, 0, 1)
    }

    override fun write(b: ByteArray, off: Int, len: Int) {
        var offset = off
        var bytesLeft = len

        // One crypt call can consume fewer than bytesLeft bytes when outBuffer fills. The loop
        // therefore advances by getLastBytesRead until all the input is taken, which can mean
        // several passes for a large write.
        while (bytesLeft > 0) {
            val result = crypt(b, offset, bytesLeft, outBuffer, 0, outBuffer.size)
            when (result) {
                is Result.Success -> {
                    val bytesWritten = result.data
                    out.write(outBuffer, 0, bytesWritten)
                    val bytesRead = getLastBytesRead()
                    offset += bytesRead
                    bytesLeft -= bytesRead
                }
                is Result.Failure -> throw IOException(result.message)
            }
        }
    }

    override fun close() {
        if (nativeImplPtr != 0L) {
            try {
                val finalResult = cryptFinal()
                if (finalResult is Result.Failure) throw IOException(finalResult.message)
                var more = true
                while (more) {
                    val result = crypt(null, 0, 0, outBuffer, 0, outBuffer.size)
                    when (result) {
                        is Result.Success -> {
                            val bytesWritten = result.data
                            out.write(outBuffer, 0, bytesWritten)
                            // An output shorter than the buffer means the native side is drained.
                            // A full buffer (4096 bytes at the default size) may mean more output
                            // is pending, so another call is made.
                            more = bytesWritten >= outBuffer.size
                        }
                        is Result.Failure -> throw IOException(result.message)
                    }
                }
                out.close()
            } catch (e: Throwable) {
                try {
                    super.close()
                } catch (s: Throwable) {
                    e.addSuppressed(s)
                }
                throw e
            } finally {
                destroy()
                nativeImplPtr = 0L
            }
        }
        super.close()
    }

    companion object {
        @JvmStatic
        fun createAesGcmEncryptingOutputStream(
            outputStream: OutputStream,
            key: ByteArray,
            aad: ByteArray? = null,
            inBufferSize: Int = 4096
        ): Result<AesGcmEncryptingOutputStream> {
            val stream = AesGcmEncryptingOutputStream(outputStream, inBufferSize)
            val result = stream.init(key, aad)
            if (result is Result.Failure) return result
            return Result.Success(stream)
        }
    }
}
