/*
 * Beeps through a one-stream SoundPool and vibrates for 100 ms through the system vibrator. setUp
 * builds the pool and release frees it. Until setUp runs, or after release, playBleepSound plays
 * no sound but may still vibrate. A new beep resource is reloaded only while a pool exists.
 */
package io.gallero.sdk.util.snap

import android.content.Context
import android.media.AudioAttributes
import android.media.SoundPool
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import io.gallero.sdk.base.R

/**
 * Plays the beep through a [SoundPool] and vibrates through the system vibrator.
 */
class SoundControllerImpl(private val context: Context) : SoundController {

    private var soundPool: SoundPool? = null
    private var soundId: Int = 0
    private var bleepResId: Int = R.raw.bleep
    private var bleepEnabled: Boolean = true
    private var vibrationEnabled: Boolean = false

    override fun setUp() {
        // Releasing first keeps a repeated setUp, such as the one from setBleepResId, from leaking
        // the previous pool.
        release()
        val pool = SoundPool.Builder()
            .setMaxStreams(1)
            .setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build()
            )
            .build()
        // SoundPool loads asynchronously, so a play right after setUp may find the sample not yet
        // ready and stay silent.
        soundId = pool.load(context, bleepResId, 1)
        soundPool = pool
    }

    override fun release() {
        soundPool?.release()
        soundPool = null
        soundId = 0
    }

    override fun playBleepSound() {
        if (bleepEnabled) {
            // Full left and right volume, priority 1, no loop, normal playback rate.
            soundPool?.play(soundId, 1f, 1f, 1, 0, 1f)
        }
        if (vibrationEnabled) {
            vibrate()
        }
    }

    override fun setBleepEnabled(enabled: Boolean) {
        bleepEnabled = enabled
    }

    /** A new sound is loaded at once when the controller is already set up. */
    override fun setBleepResId(resId: Int) {
        bleepResId = resId
        if (soundPool != null) setUp()
    }

    override fun setVibrationEnabled(enabled: Boolean) {
        vibrationEnabled = enabled
    }

    @Suppress("DEPRECATION")
    private fun vibrate() {
        val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator ?: return
        // VibrationEffect exists only from API 26, so older devices take the deprecated call that
        // accepts only a duration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(VIBRATION_MS, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            vibrator.vibrate(VIBRATION_MS)
        }
    }

    private companion object {
        const val VIBRATION_MS = 100L
    }
}
