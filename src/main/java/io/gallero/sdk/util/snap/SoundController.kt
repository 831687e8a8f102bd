package io.gallero.sdk.util.snap

import androidx.annotation.RawRes

/**
 * Plays the beep (and vibration) a screen gives when it has scanned something.
 */
interface SoundController {
    /** Prepares the sound; call before [playBleepSound]. */
    fun setUp()

    /** Frees the sound; the controller is not used afterwards. */
    fun release()

    /** Beeps and vibrates, as far as each is enabled. */
    fun playBleepSound()

    fun setBleepEnabled(enabled: Boolean)

    /** The raw sound resource played as the beep. */
    fun setBleepResId(@RawRes resId: Int)

    fun setVibrationEnabled(enabled: Boolean)
}
