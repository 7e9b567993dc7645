// Stand-in for a cursor helper: the index of a named column, or an error when the column is absent.
package com.bumptech.glide

import android.database.Cursor

object d_2 {
    fun s(cursor: Cursor, column: String): Int = cursor.getColumnIndexOrThrow(column)
}
