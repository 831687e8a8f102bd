/*
 * Reports free, total and used disk space for the SDK directory path, with a null path queried as
 * an empty string. Whichever query runs first loads the default shared preferences once and then
 * drops the context reference.
 */
package io.gallero.sdk.persistence

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import io.gallero.sdk.util.getStorageFreeSpaceBytes
import io.gallero.sdk.util.getStorageTotalSpaceBytes

class StorageSpaceAwareImpl(context: Context, val sdkDirPath: String?) : StorageSpaceAware {

    private var context: Context? = context

    private var sharedPreferences: SharedPreferences? = null

    override fun getAvailableDiskSpace(): Long {
        if (sharedPreferences == null) {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context!!)
            context = null
        }
        return getStorageFreeSpaceBytes(sdkDirPath ?: "")
    }

    override fun getTotalDiskSpace(): Long {
        if (sharedPreferences == null) {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context!!)
            context = null
        }
        return getStorageTotalSpaceBytes(sdkDirPath ?: "")
    }

    /**
     * Calls both queries, so used space is total minus free measured at two slightly different
     * moments.
     */
    override fun getUsedDiskSpace() = getTotalDiskSpace() - getAvailableDiskSpace()

}
