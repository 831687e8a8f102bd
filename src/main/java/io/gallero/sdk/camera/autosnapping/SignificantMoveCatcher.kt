/*
 * Turns accelerometer readings into significant-move notifications for a single registered
 * listener. The magnitude of each reading is compared with the previous one, and the change is
 * added to a decaying sum. The listener fires whenever that sum exceeds the listener's own
 * threshold.
 */
package io.gallero.sdk.camera.autosnapping

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import kotlin.math.sqrt

class SignificantMoveCatcher(context: Context) : SensorEventListener {

    private val sensorManager: SensorManager? =
        context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    private val sensor: Sensor? = sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)

    private var listener: SignificantMoveListener? = null


    private var smoothedMove: Float = 0.0f
    /**
     * Seeded with standard gravity, so a device at rest gives a first change near zero instead of
     * about 9.8.
     */
    private var currentMagnitude: Float = SensorManager.GRAVITY_EARTH
    private var previousMagnitude: Float = currentMagnitude

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {

    }

    override fun onSensorChanged(event: SensorEvent) {

        if (event.sensor.type != Sensor.TYPE_ACCELEROMETER) {
            return
        }

        val values = event.values.clone()

        val x = values[0]
        val y = values[1]
        val z = values[2]

        previousMagnitude = currentMagnitude

        currentMagnitude = sqrt((x * x + y * y).toDouble() + z * z).toFloat()
        val move = currentMagnitude - previousMagnitude
        // Low-cut filter
        smoothedMove = smoothedMove * 0.9f + move
        val measuredMove = smoothedMove

        listener?.run {
            // Only rises in magnitude count, and the listener is called on every reading while the
            // sum stays above threshold.
            if (measuredMove > moveThreshold) {
                onSignificantMove()
            }
        }
    }

    fun registerSignificantMoveListener(listener: SignificantMoveListener?) {
        listener?.apply {
            // Registering the same listener again is ignored.
            if (this@SignificantMoveCatcher.listener != listener) {
                this@SignificantMoveCatcher.listener = listener

                sensor?.let {
                    sensorManager?.registerListener(
                        this@SignificantMoveCatcher,
                        sensor,
                        SensorManager.SENSOR_DELAY_UI
                    )
                }
            }
        }
    }

    fun unregisterSignificantMoveListener(listener: SignificantMoveListener?) {
        // The argument is ignored: the current listener is cleared and this catcher is
        // unregistered from all sensors.
        this.listener = null
        sensorManager?.unregisterListener(this)
    }

}
