/*
 * Rotation options for an image, stored in JSON by their constant names.
 */
package io.gallero.sdk.image

enum class ImageRotation {
	NONE,
	CLOCKWISE_90,
	CLOCKWISE_180,
	COUNTERCLOCKWISE_90;

	fun toJson(): String {
		return name
	}
	companion object {
		@JvmStatic fun fromJson(json:String): ImageRotation {
			return valueOf(json)
		}
    }
}
