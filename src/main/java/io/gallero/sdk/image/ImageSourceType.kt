/*
 * Kinds of image source; JSON uses the constant name, and fromJson rejects unknown names.
 */
package io.gallero.sdk.image

enum class ImageSourceType {
	API,
	PLATFORM_IMAGE,
	CAMERA,
	FILE,
	BUFFER,
	OTHER;

	fun toJson(): String {
		return name
	}
	companion object {
		@JvmStatic fun fromJson(json:String): ImageSourceType {
			return valueOf(json)
		}
    }
}
