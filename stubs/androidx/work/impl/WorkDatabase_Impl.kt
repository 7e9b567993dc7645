// Stand-in for WorkManager's generated Room database: a real SQLite database holding the SystemIdInfo table.
package androidx.work.impl

import android.database.Cursor
import android.database.sqlite.SQLiteCursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteStatement
import android.os.CancellationSignal
import androidx.room.m_2

class WorkDatabase_Impl(private val db: SQLiteDatabase = SQLiteDatabase.create(null)) {
    init {
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS SystemIdInfo (work_spec_id TEXT NOT NULL, generation INTEGER NOT NULL DEFAULT 0, " +
                "system_id INTEGER NOT NULL, PRIMARY KEY(work_spec_id, generation))"
        )
    }

    /** Nothing here opens coroutine transactions, so there is none to refuse. */
    fun assertNotSuspendingTransaction() {}

    fun query(query: m_2, signal: CancellationSignal?): Cursor =
        db.rawQueryWithFactory({ _, driver, table, program ->
            query.bindTo(program)
            SQLiteCursor(driver, table, program)
        }, query.sql, null, "", signal)

    fun compileStatement(sql: String): SQLiteStatement = db.compileStatement(sql)

    fun beginTransaction() = db.beginTransaction()

    fun setTransactionSuccessful() = db.setTransactionSuccessful()

    fun endTransaction() = db.endTransaction()
}
