// Stand-in for Room's pooled SQL query: SQL text plus its bound arguments, handed back to a pool when released.
package androidx.room

import android.database.sqlite.SQLiteProgram
import java.util.ArrayDeque

class m_2 private constructor() {
    var sql = ""
    private var args = arrayOfNulls<Any>(0)

    fun a0(index: Int) {
        args[index - 1] = null
    }

    fun m(index: Int, value: String) {
        args[index - 1] = value
    }

    fun D(index: Int, value: Long) {
        args[index - 1] = value
    }

    fun bindTo(program: SQLiteProgram) {
        args.forEachIndexed { i, value ->
            when (value) {
                null -> program.bindNull(i + 1)
                is Long -> program.bindLong(i + 1, value)
                else -> program.bindString(i + 1, value as String)
            }
        }
    }

    /** Releases the query back to the pool. */
    fun b() {
        args = arrayOfNulls(0)
        synchronized(pool) { pool.add(this) }
    }

    companion object {
        private val pool = ArrayDeque<m_2>()

        @JvmStatic
        fun a(count: Int, sql: String): m_2 {
            val query = synchronized(pool) { pool.poll() } ?: m_2()
            query.sql = sql
            query.args = arrayOfNulls(count)
            return query
        }
    }
}
