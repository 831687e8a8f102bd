package io.gallero.sdk.persistence

/**
 * Reports the disk space of the storage the SDK writes its files to, in bytes, so callers can
 * check for room before storing pages.
 */
interface StorageSpaceAware {
    fun getAvailableDiskSpace(): Long

    fun getTotalDiskSpace(): Long

    fun getUsedDiskSpace(): Long
}
