/*
 * Null-safe helpers for Android cursors: closing without throwing, checking for rows, and one
 * shared cursor with no columns or rows.
 */
package io.gallero.sdk.util

import android.database.Cursor
import android.database.MatrixCursor
import io.gallero.sdk.util.log.LoggerProvider

object CursorUtil {

    @JvmStatic
    fun closeQuietly(cursor: Cursor?) {
        // Any exception from close is logged and swallowed, so callers can use this in finally
        // blocks without masking their own error.
        try {
            if (cursor != null && !cursor.isClosed) {
                cursor.close()
            }
        } catch (e: Exception) {
            LoggerProvider.getLogger().logException(e)
        }
    }

    @JvmStatic
    fun emptyCursor(): Cursor {
        return EmptyCursor.EMPTY_CURSOR
    }

    @JvmStatic
    fun hasElements(cursor: Cursor?): Boolean {
        return cursor != null && cursor.getCount() > 0
    }

    /**
     * Cursor without columns and rows.
     */
    class EmptyCursor private constructor() : MatrixCursor(emptyArray<String>()) {
        companion object {
            val EMPTY_CURSOR = EmptyCursor()
        }
    }
}
