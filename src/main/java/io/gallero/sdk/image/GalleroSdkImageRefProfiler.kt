package io.gallero.sdk.image

import io.gallero.common.Result

/**
 * This class holds no state of its own. Every call goes to the native image ref pool.
 */
class GalleroSdkImageRefProfiler {

    companion object {

        /**
         * Make a [ImageRefPoolSnapshot] object, encompassing data of the state of the CoreImage Ref pool.
         *
         * Make snapshots before and after some operations and compare them.
         */
        @JvmStatic
        fun makeSnapshot(): ImageRefPoolSnapshot {
            return makeSnapshotNative()
        }

        /**
         * Enables detailed profiling.
         */
        @JvmStatic
        fun enableDetailedProfiling() {
            enableDetailedProfilingNative()
        }

        /**
         * Calculates the difference between the state of the CoreImage Ref pool at two different points of time.
         *
         * @param firstSnapshot The first Snapshot. Must not be null.
         * @param secondSnapshot The second Snapshot. Must not be null.
         * @return The calculated diff.
         */
        @JvmStatic
        fun diff(firstSnapshot: ImageRefPoolSnapshot, secondSnapshot: ImageRefPoolSnapshot):
                Result<ImageRefPoolSnapshotsDiff> {
            return diffNative(firstSnapshot, secondSnapshot)
        }

        /**
         * These are resolved through JNI. Calling them before the native library is loaded throws
         * UnsatisfiedLinkError.
         */
        @JvmStatic
        private external fun makeSnapshotNative(): ImageRefPoolSnapshot

        @JvmStatic
        private external fun enableDetailedProfilingNative()

        @JvmStatic
        private external fun diffNative(
            firstSnapshot: ImageRefPoolSnapshot,
            secondSnapshot: ImageRefPoolSnapshot
        ):
                Result<ImageRefPoolSnapshotsDiff>
    }
}
