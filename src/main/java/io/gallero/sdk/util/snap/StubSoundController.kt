package io.gallero.sdk.util.snap

/**
 * A sound controller that stays silent, for previews and screens that never beep.
 */
class StubSoundController : SoundController {
    override fun setUp() {}

    override fun release() {}

    override fun playBleepSound() {}

    override fun setBleepEnabled(enabled: Boolean) {}

    override fun setBleepResId(resId: Int) {}

    override fun setVibrationEnabled(enabled: Boolean) {}
}
