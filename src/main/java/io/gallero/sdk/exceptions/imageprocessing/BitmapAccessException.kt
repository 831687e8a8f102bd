/*
 * Signals bitmap access failures as an IOException carrying the given message.
 */
package io.gallero.sdk.exceptions.imageprocessing

import java.io.IOException

class BitmapAccessException(override val message: String): IOException() {
}
