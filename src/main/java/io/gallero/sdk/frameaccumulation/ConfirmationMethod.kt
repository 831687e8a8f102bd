/*
 * Two confirmation methods, written to and read from JSON by exact constant name.
 */
package io.gallero.sdk.frameaccumulation

/**
 * Method of multiple field confirmations.
 */
enum class ConfirmationMethod {
	EXACT, INTERPOLATE;

	fun toJson(): String = name

	companion object {
		@JvmStatic
		fun fromJson(json: String): ConfirmationMethod = valueOf(json)
	}
}
