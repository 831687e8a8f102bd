package io.gallero.sdk.common

import java.util.Base64

/**
 * JSON form of binary data: byte arrays travel in JSON as standard Base64 text without line breaks
 * (e.g. an encoded image in `ImageRef.toJson(ImageSerializationMode.BUFFER)`).
 */
object ByteArrayJson {

    /** Decodes Base64 text back to bytes; line breaks (as in android.util.Base64.DEFAULT output) are skipped. */
    @JvmStatic
    fun fromBase64(base64: String): ByteArray = Base64.getMimeDecoder().decode(base64)
}

/** Encodes these bytes as Base64 text for JSON; [ByteArrayJson.fromBase64] reverses it. */
fun ByteArray.toBase64(): String = Base64.getEncoder().encodeToString(this)
