/*
 * Queries a content URI for its _data column and returns the first row's value, or null when the
 * query gives no cursor or no rows.
 */
package unnamed

import android.content.Context
import android.database.Cursor
import android.net.Uri

object FileUtils {
    @JvmStatic
    fun getDataColumn(context: Context, uri: Uri?, selection: String?,
                      selectionArgs: Array<String>?): String? {
        var cursor: Cursor? = null
        val column = "_data"
        val projection = arrayOf(column)
        try {
            cursor = context.contentResolver.query(uri!!, projection, selection, selectionArgs,
                    null)
            if (cursor != null && cursor.moveToFirst()) {
                val column_index = cursor.getColumnIndexOrThrow(column)
                return cursor.getString(column_index)
            }
        } finally {
            // The cursor is closed on every path, including when getColumnIndexOrThrow throws
            // because the column is missing.
            if (cursor != null) cursor.close()
        }
        return null
    }
}
