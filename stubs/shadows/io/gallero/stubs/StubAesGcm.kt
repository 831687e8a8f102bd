// Stands in for the native AES-GCM engine behind io.gallero.cryptio's streams (javax.crypto).
package io.gallero.stubs

import io.gallero.common.Result
import java.io.ByteArrayOutputStream
import java.security.SecureRandom
import javax.crypto.AEADBadTagException
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * AES-GCM through javax.crypto in the stream engine's calling pattern: crypt() takes as much input
 * as its output room allows and hands out the result, cryptFinal() ends the message. Ciphertext
 * format: a random 12-byte nonce, the encrypted data, the 16-byte tag.
 *
 * Decryption hands out plaintext as the data streams in, as a streaming GCM engine does: the data
 * is decrypted with AES-CTR from GCM's first data counter, holding back the last 16 bytes (they may
 * be the tag), while a GCM cipher checks the tag over the same bytes at cryptFinal().
 */
class StubAesGcm(private val encrypt: Boolean) {

    private var key: ByteArray = ByteArray(0)
    private var aad: ByteArray? = null
    /** Encryption: the GCM cipher. Decryption: the GCM cipher that only checks the tag. */
    private var gcm: Cipher? = null
    /** Decryption only: the CTR cipher producing the plaintext. */
    private var ctr: Cipher? = null
    private val nonce = ByteArrayOutputStream()
    private val tail = ByteArrayOutputStream()
    private val pending = ByteArrayOutputStream()
    private var finished = false
    var lastBytesRead = 0
        private set

    fun init(key: ByteArray, aad: ByteArray?): Result<Unit> {
        if (key.size != 16 && key.size != 24 && key.size != 32) {
            return Result.InvalidArgumentError("AES key must be 16, 24 or 32 bytes, not ${key.size}")
        }
        this.key = key.copyOf()
        this.aad = aad?.copyOf()
        if (encrypt) {
            val iv = ByteArray(NONCE_SIZE).also { SecureRandom().nextBytes(it) }
            gcm = gcmCipher(Cipher.ENCRYPT_MODE, iv)
            pending.write(iv)
        }
        return Result.Success(Unit)
    }

    /**
     * Writes pending output into [outBuffer], then consumes at most as much input as there is room
     * left; returns the bytes written, [lastBytesRead] the bytes consumed.
     */
    fun crypt(inBuffer: ByteArray?, inOffset: Int, inLength: Int, outBuffer: ByteArray, outOffset: Int, outLength: Int): Result<Int> {
        lastBytesRead = 0
        var written = drain(outBuffer, outOffset, outLength)
        val room = outLength - written
        if (inBuffer == null || inLength == 0 || room == 0) return Result.Success(written)
        val length = minOf(inLength, room)
        lastBytesRead = length
        if (encrypt) {
            gcm!!.update(inBuffer, inOffset, length)?.let { pending.write(it) }
        } else {
            decryptInput(inBuffer, inOffset, length)
        }
        written += drain(outBuffer, outOffset + written, outLength - written)
        return Result.Success(written)
    }

    /** Ends the message: appends the tag when encrypting, checks it when decrypting. */
    fun cryptFinal(): Result<Unit> {
        if (finished) return Result.Success(Unit)
        finished = true
        val cipher = gcm ?: return Result.InvalidDataError("The data is too short to hold an AES-GCM nonce")
        return try {
            if (encrypt) pending.write(cipher.doFinal()) else cipher.doFinal(tail.toByteArray())
            Result.Success(Unit)
        } catch (e: AEADBadTagException) {
            Result.InvalidDataError("AES-GCM authentication failed: wrong key, data or associated data")
        } catch (e: Exception) {
            Result.InvalidDataError(e.message ?: "AES-GCM failed")
        }
    }

    fun destroy() {
        gcm = null
        ctr = null
        key.fill(0)
    }

    private fun decryptInput(input: ByteArray, offset: Int, length: Int) {
        var start = offset
        var left = length
        if (gcm == null) {
            // The nonce leads the ciphertext; the ciphers start once all of it has come in.
            val take = minOf(left, NONCE_SIZE - nonce.size())
            nonce.write(input, start, take)
            start += take
            left -= take
            if (nonce.size() < NONCE_SIZE) return
            val iv = nonce.toByteArray()
            gcm = gcmCipher(Cipher.DECRYPT_MODE, iv)
            // GCM encrypts the data from counter block nonce || 2 on.
            ctr = Cipher.getInstance("AES/CTR/NoPadding").apply {
                init(Cipher.DECRYPT_MODE, SecretKeySpec(key, "AES"), IvParameterSpec(iv + byteArrayOf(0, 0, 0, 2)))
            }
        }
        if (left == 0) return
        tail.write(input, start, left)
        val held = tail.toByteArray()
        if (held.size <= TAG_SIZE) return
        val ready = held.size - TAG_SIZE
        gcm!!.update(held, 0, ready)
        pending.write(ctr!!.update(held, 0, ready))
        tail.reset()
        tail.write(held, ready, TAG_SIZE)
    }

    private fun gcmCipher(mode: Int, iv: ByteArray): Cipher = Cipher.getInstance("AES/GCM/NoPadding").apply {
        init(mode, SecretKeySpec(key, "AES"), GCMParameterSpec(TAG_SIZE * 8, iv))
        aad?.let { updateAAD(it) }
    }

    private fun drain(out: ByteArray, offset: Int, length: Int): Int {
        val bytes = pending.toByteArray()
        val n = minOf(length, bytes.size)
        if (n <= 0) return 0
        System.arraycopy(bytes, 0, out, offset, n)
        pending.reset()
        pending.write(bytes, n, bytes.size - n)
        return n
    }

    private companion object {
        const val NONCE_SIZE = 12
        const val TAG_SIZE = 16
    }
}
