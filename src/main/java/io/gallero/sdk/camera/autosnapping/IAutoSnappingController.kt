package io.gallero.sdk.camera.autosnapping

/**
 * The main interface for the auto-snapping controller implementations
 *
 * @param T auto-snapping result data type
 */
interface IAutoSnappingController<T> {

    /**
     * Should be called each time then processed frame result changed/updated in the processing pipeline.
     *
     * @param parameter the auto-snapping result data
     */
    fun trySnap(parameter: T = Unit as T)

    /**
     * The Auto-snapping callback.
     */
    interface Callback {

        // Returns false, so the camera view takes the picture itself.
        companion object {

            /**
             * NULL implementation of the auto-snapping callback.
             */
            val NULL = object : Callback {
                override fun onAutoSnapping(): Boolean {
                    return false
                }
            }
        }

        /**
         * Callback function. Called then activity is about capturing.
         *
         * @return true if the implementation uses a custom way of capturing. In that case, CameraView should not perform capturing itself.
         */
        fun onAutoSnapping(): Boolean
    }


    /**
     * The auto-snapping state listener. Provide feedback to client/user on process of auto-snapping.
     */
    interface AutoSnappingStateListener {
        /**
         * Ignores all events, so a listener field can always be called without null checks.
         */
        companion object {
            /**
             * NULL implementation of Auto-snapping state listener.
             */
            val NULL = object : AutoSnappingStateListener {
                override fun onAutoSnappingCanceled() {}
                override fun onAutoSnappingFinished() {}
                override fun onAutoSnappingIn(ms: Long) {}
            }
        }

        /**
         * Called when auto-snapping has been finished.
         */
        fun onAutoSnappingFinished()

        /**
         * Called when auto-snapping has been canceled.
         */
        fun onAutoSnappingCanceled()

        /**
         * Called when auto-snapping will take photo in notified number of ms.
         */
        fun onAutoSnappingIn(ms: Long)
    }


}
