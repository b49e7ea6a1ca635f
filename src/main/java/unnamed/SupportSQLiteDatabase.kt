/*
 * query returns a cursor that the caller closes, as RoomOpenHelper does with use.
 */
package unnamed

import android.database.Cursor

/** An open database as the open helper hands it out. */
interface SupportSQLiteDatabase {
    fun query(query: SupportSQLiteQuery): Cursor
}
