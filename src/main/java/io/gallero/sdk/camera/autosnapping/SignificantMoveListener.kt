/*
 * Receiver for SignificantMoveCatcher, fired when the smoothed magnitude change exceeds
 * moveThreshold.
 */
package io.gallero.sdk.camera.autosnapping

interface SignificantMoveListener {

    var moveThreshold: Float
    fun onSignificantMove()


    companion object {
        const val THRESHOLD_HIGH = 5.0f
        const val THRESHOLD_LOW = 0.6f
    }

}
