// Stands in for the native methods of io.gallero.sdk.image.GalleroSdkImageRefProfiler (pool snapshots and their diff).
package io.gallero.stubs

import io.gallero.common.Result
import io.gallero.sdk.image.GalleroSdkImageRefProfiler
import io.gallero.sdk.image.ImageProfile
import io.gallero.sdk.image.ImageRefPoolSnapshot
import io.gallero.sdk.image.ImageRefPoolSnapshotsDiff
import io.gallero.sdk.image.ImageRefProfile
import io.gallero.sdk.image.ImageSource
import io.gallero.sdk.utils.RefCountedObjectProfile
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Snapshots of [StubImagePool]: per image its reference counts and the memory its pixels and its
 * hibernation file take; the source of each image only with detailed profiling on.
 */
@Implements(GalleroSdkImageRefProfiler::class)
class ShadowGalleroSdkImageRefProfiler {

    companion object {

        @JvmStatic
        @Implementation
        fun makeSnapshotNative(): ImageRefPoolSnapshot {
            val profiles = StubImagePool.all().map { entry ->
                ImageRefProfile(
                    refInfo = RefCountedObjectProfile(entry.id.toString(), entry.created, entry.strong, entry.serialized),
                    imageInfo = ImageProfile(entry.bitmap?.allocationByteCount ?: 0, entry.hibernated?.length()?.toInt() ?: 0),
                    imageSource = if (StubImagePool.detailedProfiling) ImageSource(entry.sourceType, entry.filePath) else null
                )
            }
            val total = profiles.sumOf { (it.imageInfo.bitmapMemoryConsumption + it.imageInfo.hibernationMemoryConsumption).toLong() }
            return ImageRefPoolSnapshot(profiles, total)
        }

        @JvmStatic
        @Implementation
        fun enableDetailedProfilingNative() {
            StubImagePool.detailedProfiling = true
        }

        /** Ids only in the first are removed, only in the second added, in both with another profile modified. */
        @JvmStatic
        @Implementation
        fun diffNative(firstSnapshot: ImageRefPoolSnapshot, secondSnapshot: ImageRefPoolSnapshot): Result<ImageRefPoolSnapshotsDiff> {
            val first = firstSnapshot.imageRefProfiles.associateBy { it.refInfo.uniqueId }
            val second = secondSnapshot.imageRefProfiles.associateBy { it.refInfo.uniqueId }
            return Result.Success(
                ImageRefPoolSnapshotsDiff(
                    totalMemoryConsumptionDiff = secondSnapshot.totalMemoryConsumption - firstSnapshot.totalMemoryConsumption,
                    removed = first.keys.filter { it !in second },
                    added = second.keys.filter { it !in first },
                    modified = first.keys.filter { it in second && first[it] != second[it] }
                )
            )
        }
    }
}
