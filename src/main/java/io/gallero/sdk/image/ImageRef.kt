package io.gallero.sdk.image

import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.Result
import io.gallero.common.getOrDefault
import io.gallero.common.toMap
import io.gallero.sdk.common.ByteArrayJson
import io.gallero.sdk.common.ImageSerializationMode
import io.gallero.sdk.common.toBase64
import io.gallero.sdk.persistence.fileio.CoreStreamProvider
import io.gallero.sdk.util.log.LoggerProvider
import java.io.InputStream
import java.nio.ByteBuffer
import java.util.UUID
import org.json.JSONObject

class ImageRef(uniqueId: UUID?, acquireStrongReference: Boolean) : Parcelable, AutoCloseable {

    var uniqueId: UUID? = uniqueId
        private set

    /**
     * Equality is by id only, so all closed or empty references equal each other. hashCode returns
     * 0 for them to stay consistent.
     */
    override fun equals(other: Any?): Boolean {
        return other is ImageRef && uniqueId == other.uniqueId
    }

    override fun hashCode(): Int {
        return uniqueId?.hashCode() ?: 0
    }

    /**
     * This throws NullPointerException if the reference is already closed or empty, because
     * uniqueId is null then.
     */
    fun clear() {
        CREATOR.clear(uniqueId!!)
        close()
    }

    private fun acquireSerializedReference() {
        CREATOR.acquireSerializedReference(uniqueId!!)
    }

    private fun upgradeSerializedReference() {
        CREATOR.upgradeSerializedReference(uniqueId!!)
    }

    /**
     * This is idempotent: after the first call uniqueId is null, so close() from both user code
     * and the finalizer releases at most once.
     */
    override fun close() {
        if (uniqueId == null) {
            return
        }
        CREATOR.releaseStrongReference(uniqueId!!)
        uniqueId = null
    }

    /**
     * The all-zero UUID is never kept, so a reference is either null or a live id. A strong
     * reference is acquired only when the caller asks for one.
     */
    init {
        // The all-zero UUID marks an invalid (empty) reference
        if (this.uniqueId == INVALID_UNIQUE_ID) {
            this.uniqueId = null
        }
        if (this.uniqueId != null && acquireStrongReference) {
            CREATOR.acquireStrongReference(this.uniqueId!!)
        }
    }

    /**
     * This is a fallback for references nobody closed. It logs the id and then releases the strong
     * reference.
     */
    protected fun finalize() {
        if (uniqueId != null) {
            LoggerProvider.getLogger().d(
                "GalleroSDK",
                "ImageRef with unique ID " + uniqueId + " was closed by the finalizer. " +
                        "Calling ImageRef.close() as soon as the ImageRef is no longer needed may significantly reduce app memory usage."
            )
        }
        close()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(serialize())
    }

    /**
     * This method acquires a serialized reference to the image and returns its string representation.
     * The serialized reference can be restored by calling [ImageRef.deserialize].
     * @return The string representation of the image reference.
     */
    fun serialize(): String {
        // A closed or empty reference serializes to the all-zero UUID, which deserialize turns
        // back into an empty ImageRef without touching native state.
        if (uniqueId == null) {
            return INVALID_UNIQUE_ID.toString()
        }
        // Each call acquires a new serialized reference, so writing the same instance to several
        // parcels or JSON objects acquires one reference per write.
        acquireSerializedReference()
        return uniqueId.toString()
    }

    /**
     * This method exports an image reference to a JSONObject.
     * @return The JSONObject representation of the image reference.
     */
    fun toJson(imageSerializationMode: ImageSerializationMode): JSONObject {
        return when (imageSerializationMode) {
            // This goes through serialize(), so it acquires a serialized reference just like
            // parceling does.
            ImageSerializationMode.REFERENCE -> JSONObject().put("uniqueId", serialize())

            ImageSerializationMode.BUFFER -> JSONObject().apply {
                // If encoding fails, the "buffer" field holds the Base64 of an empty array rather
                // than an error. A failed info() is written as JSON null.
                put("buffer", encodeImage().getOrDefault(ByteArray(0)).toBase64())
                put("imageInfo", info().getOrNull()?.toJson() ?: JSONObject.NULL)
            }
        }
    }

    @JvmOverloads
    external fun encodeImage(options: EncodeImageOptions = EncodeImageOptions()): Result<ByteArray>

    @JvmOverloads
    external fun saveImage(path: String, options: SaveImageOptions = SaveImageOptions()): Result<Unit>

    external fun toBitmap(): Result<Bitmap>

    external fun info(): Result<ImageInfo>

    /**
     * This method hibernates the image.
     * @return A [Result] object with a [Unit] value indicating success. Otherwise the
     * [Result] object contains the error property.
     */
    external fun hibernate(): Result<Unit>

    companion object CREATOR : Parcelable.Creator<ImageRef> {
        private val INVALID_UNIQUE_ID = UUID(0, 0)

        @JvmStatic
        private external fun clear(uniqueId: UUID)

        @JvmStatic
        private external fun acquireStrongReference(uniqueId: UUID): Boolean

        @JvmStatic
        external fun releaseStrongReference(uniqueId: UUID): Boolean

        @JvmStatic
        external fun upgradeSerializedReference(uniqueId: UUID): Boolean

        @JvmStatic
        external fun acquireSerializedReference(uniqueId: UUID): Boolean

        /**
         * This method releases all images.
         */
        @JvmStatic
        external fun releaseAllImages()

        @JvmStatic
        external fun setStorageCryptingProvider(storageCryptingProvider: CoreStreamProvider): Result<Unit>

        @JvmStatic
        external fun setHibernationCacheDirPath(cacheDirPath: String): Result<Unit>

        @JvmStatic
        external fun setHibernationJpegQuality(quality: Int)

        /**
         * This method creates an [ImageRef] instance from file path.
         * @param path The image path.
         * @param options The loading options to be used.
         * @return The created [ImageRef] instance.
         */
        @JvmStatic
        @JvmOverloads
        external fun fromPath(path: String, options: PathImageLoadOptions = PathImageLoadOptions()): ImageRef

        /**
         * This method creates an [ImageRef] instance from an Android Bitmap.
         * @param bitmap The Android Bitmap instance.
         * @param options The loading options to be used.
         * @return The created [ImageRef] instance.
         */
        @JvmStatic
        @JvmOverloads
        external fun fromBitmap(bitmap: Bitmap, options: BasicImageLoadOptions = BasicImageLoadOptions()): ImageRef

        /**
         * This method creates an [ImageRef] instance from an encoded image buffer.
         * @param encodedBuffer The encoded image buffer.
         * @param options The loading options to be used.
         * @return The created [ImageRef] instance.
         */
        @JvmStatic
        @JvmOverloads
        external fun fromEncodedBuffer(encodedBuffer: ByteArray, options: BufferImageLoadOptions = BufferImageLoadOptions()): ImageRef

        /**
         * This method creates an [ImageRef] instance from a UUID.
         * @param uniqueId The UUID.
         * @return The created [ImageRef] instance.
         */
        @JvmStatic
        fun fromSerializedReference(uniqueId: UUID): ImageRef {
            // Passing false skips acquireStrongReference. Instead, the serialized reference taken
            // by serialize() is upgraded, so one serialize() is matched by one restore.
            val image = ImageRef(uniqueId, false)
            // An all-zero id became null in the constructor, so there is nothing to upgrade and an
            // empty ImageRef is returned.
            if (image.uniqueId != null) {
                image.upgradeSerializedReference()
            }
            return image
        }

        /**
         * This method creates an [ImageRef] instance from a serialized image reference.
         * @param source The serialized image reference.
         * @return The created [ImageRef] instance.
         */
        @JvmStatic
        fun deserialize(source: String): ImageRef {
            // This throws IllegalArgumentException for a string that is not a UUID.
            val uuid = UUID.fromString(source)
            return fromSerializedReference(uuid)
        }

        /**
         * This method creates an [ImageRef] instance from a Map.
         * @param source The Map representation of the image reference.
         * @return The created [ImageRef] instance.
         */
        @JvmStatic
        fun fromJson(source: Map<String, Any?>): ImageRef {
            // When "buffer" is present it wins and "uniqueId" is ignored. The image is loaded
            // lazily from the decoded bytes.
            if (source.containsKey("buffer")) {
                val imageBuffer = ByteArrayJson.fromBase64(source.getValue("buffer") as String)
                return fromEncodedBuffer(imageBuffer, BufferImageLoadOptions(loadMode = BufferLoadMode.LAZY))
            } else {
                // getValue throws NoSuchElementException if neither key is present. The cast
                // throws if the value is not a String.
                val uniqueId = source.getValue("uniqueId") as String
                return deserialize(uniqueId)
            }
        }

        /**
         * This method creates an [ImageRef] instance from a JSONObject.
         * @param source The JSONObject representation of the image reference.
         * @return The created [ImageRef] instance.
         */
        @JvmStatic
        fun fromJson(source: JSONObject): ImageRef {
            return fromJson(source.toMap())
        }

        /**
         * This method creates an [ImageRef] instance from an InputStream.
         * @param inputStream The InputStream.
         * @param options The loading options to be used.
         * @return The created [ImageRef] instance.
         */
        @JvmStatic
        @JvmOverloads
        fun fromInputStream(inputStream: InputStream, options: BufferImageLoadOptions = BufferImageLoadOptions()): ImageRef {
            // The whole stream is read into memory. The stream is left open for the caller to
            // close.
            return fromEncodedBuffer(inputStream.readBytes(), options)
        }

        /**
         * This method creates an [ImageRef] instance from a ByteBuffer holding an encoded image.
         * @param encodedBuffer The ByteBuffer with the encoded image.
         * @param options The loading options to be used.
         * @return The created [ImageRef] instance.
         */
        @JvmStatic
        @JvmOverloads
        fun fromEncodedBuffer(encodedBuffer: ByteBuffer, options: BufferImageLoadOptions = BufferImageLoadOptions()): ImageRef {
            // A direct buffer has no Java array, so it goes to the native overload that reads its
            // memory in place.
            if (encodedBuffer.isDirect) {
                return fromEncodedDirectBuffer(encodedBuffer, options)
            } else if (encodedBuffer.hasArray() && encodedBuffer.arrayOffset() == 0) {
                val array = encodedBuffer.array()
                return fromEncodedBuffer(
                    if (encodedBuffer.position() == 0 && encodedBuffer.limit() == array.size) array
                    else array.copyOfRange(encodedBuffer.position(), encodedBuffer.limit()),
                    options
                )
            } else {
                // This copies bytes from the caller's position up to the limit. It leaves the
                // buffer's position at its limit.
                val data = ByteArray(encodedBuffer.remaining())
                encodedBuffer.get(data)
                return fromEncodedBuffer(data, options)
            }
        }

        @JvmStatic
        external fun registerPlatformImageDecoders()

        @JvmStatic
        private external fun fromEncodedDirectBuffer(encodedBuffer: ByteBuffer, options: BufferImageLoadOptions): ImageRef

        @JvmStatic
        @JvmOverloads
        fun fromYUV420(
            yPlaneBuffer: ByteBuffer,
            yPlaneRowStride: Int,
            yPlanePixelStride: Int,
            uPlaneBuffer: ByteBuffer,
            uPlaneRowStride: Int,
            uPlanePixelStride: Int,
            vPlaneBuffer: ByteBuffer,
            vPlaneRowStride: Int,
            vPlanePixelStride: Int,
            width: Int,
            height: Int,
            options: RawImageLoadOptions = RawImageLoadOptions()
        ): ImageRef = ImageRef.fromYUV420Native(
            yPlaneBuffer,
            yPlaneRowStride,
            yPlanePixelStride,
            uPlaneBuffer,
            uPlaneRowStride,
            uPlanePixelStride,
            vPlaneBuffer,
            vPlaneRowStride,
            vPlanePixelStride,
            width,
            height,
            options
        )

        @JvmStatic
        @JvmOverloads
        external fun fromNv21(
            nv21: ByteArray,
            width: Int,
            height: Int,
            options: RawImageLoadOptions = RawImageLoadOptions()
        ): ImageRef

        @JvmStatic
        private external fun fromYUV420Native(
            bufferY: ByteBuffer,
            rowStrideY: Int,
            pixelStrideY: Int,
            bufferU: ByteBuffer,
            rowStrideU: Int,
            pixelStrideU: Int,
            bufferV: ByteBuffer,
            rowStrideV: Int,
            pixelStrideV: Int,
            width: Int,
            height: Int,
            options: RawImageLoadOptions
        ): ImageRef

        override fun createFromParcel(parcel: Parcel): ImageRef {
            // writeToParcel always writes a non-null string, so a null here means the parcel was
            // not written by this class.
            return deserialize(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<ImageRef?> {
            return arrayOfNulls(size)
        }
    }
}
