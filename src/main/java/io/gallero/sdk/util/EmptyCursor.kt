/*
 * EmptyCursor implements Cursor as a result with zero rows and zero columns, so it reports a count
 * of 0 and every move fails. The value getters ignore their index and return fixed defaults such
 * as null, zero or an empty array, while the observer, extras and notification methods do nothing.
 * Because the class keeps no state, one shared instance in the companion can serve every caller.
 */
package io.gallero.sdk.util

import android.content.ContentResolver
import android.database.CharArrayBuffer
import android.database.ContentObserver
import android.database.Cursor
import android.database.DataSetObserver
import android.net.Uri
import android.os.Bundle

/**
 * A [Cursor] without rows or columns; every accessor returns a default value.
 */
class EmptyCursor : Cursor {

    override fun getString(position: Int): String? = null
    /**
     * Each call allocates a new zero-length array instead of returning null, so callers can read
     * its size without a null check.
     */
    override fun getBlob(columnIndex: Int): ByteArray = ByteArray(0)
    override fun getNotificationUri(): Uri? = null
    /**
     * close keeps no state, so this stays false even after close is called and the shared instance
     * remains usable.
     */
    override fun isClosed(): Boolean = false
    override fun isAfterLast(): Boolean = true
    override fun close() {}
    override fun getShort(columnIndex: Int): Short = 0
    override fun copyStringToBuffer(columnIndex: Int, charArrayBuffer: CharArrayBuffer) {}
    override fun getDouble(columnIndex: Int): Double = 0.0
    /**
     * getColumnIndex returns -1 for any name, but this throws for every name, since no column
     * exists.
     */
    override fun getColumnIndexOrThrow(s: String): Int = throw IllegalArgumentException("EmptyCursor doesn't have any columns")
    override fun moveToLast(): Boolean = false
    override fun getExtras(): Bundle? = null
    /**
     * Every move method returns false and leaves the position unchanged, because there is no row
     * to land on.
     */
    override fun moveToPosition(position: Int): Boolean = false
    override fun getLong(columnIndex: Int): Long = 0
    override fun unregisterContentObserver(contentObserver: ContentObserver) {}
    override fun getWantsAllOnMoveCalls(): Boolean = false
    override fun setExtras(extras: Bundle) {}
    override fun move(offset: Int): Boolean = false
    override fun getColumnName(columnIndex: Int): String? = null
    override fun getInt(columnIndex: Int): Int = 0
    override fun moveToNext(): Boolean = false
    override fun getCount(): Int = 0
    override fun getFloat(columnIndex: Int): Float = 0F
    override fun moveToFirst(): Boolean = false
    override fun setNotificationUri(contentResolver: ContentResolver, uri: Uri) {}
    override fun isLast(): Boolean = false
    override fun moveToPrevious(): Boolean = false
    override fun requery(): Boolean = false
    override fun isFirst(): Boolean = false
    override fun respond(bundle: Bundle): Bundle? = null
    override fun getPosition(): Int = 0
    override fun getType(columnIndex: Int): Int = 0
    override fun registerDataSetObserver(dataSetObserver: DataSetObserver) {}
    override fun getColumnIndex(s: String): Int = -1
    override fun getColumnCount(): Int = 0
    override fun unregisterDataSetObserver(dataSetObserver: DataSetObserver) {}
    override fun isBeforeFirst(): Boolean = false
    override fun registerContentObserver(contentObserver: ContentObserver) {}
    override fun isNull(columnIndex: Int): Boolean = false
    override fun deactivate() {}
    override fun getColumnNames(): Array<String> = emptyArray()

    companion object {
        // @JvmField exposes EMPTY as a static field, so Java callers read EmptyCursor.EMPTY
        // directly instead of going through Companion.
        @JvmField
        val EMPTY = EmptyCursor()
    }

}
