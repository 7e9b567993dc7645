/*
 * Declares the DAO contracts for SystemIdInfo rows keyed by work spec reference, and
 * EntityAdapter, which writes one SystemIdRecord per insert call through a freshly compiled
 * statement.
 */
package model

import androidx.work.impl.WorkDatabase_Impl

interface SystemIdDao {
    fun getSystemIdInfo(id: WorkSpecRef): SystemIdRecord?

    fun insertSystemIdInfo(info: SystemIdRecord)
}

interface WorkDao

class WorkSpecRef(val workSpecId: String?, val generation: Int)

data class SystemIdRecord(val workSpecId: String?, val generation: Int, val systemId: Int)

/** Writes SystemIdRecords into SystemIdInfo; the variant only tells which DAO setup built it. */
class EntityAdapter(private val database: WorkDatabase_Impl, variant: Int) {
    fun insert(entity: SystemIdRecord) {
        // On a conflict, INSERT OR REPLACE replaces the conflicting row instead of failing.
        database.compileStatement(
            "INSERT OR REPLACE INTO SystemIdInfo (work_spec_id, generation, system_id) VALUES (?, ?, ?)"
        ).use { statement ->
            if (entity.workSpecId == null) {
                // Bind indexes are 1-based, and a null id is bound as SQL NULL.
                statement.bindNull(1)
            } else {
                statement.bindString(1, entity.workSpecId)
            }
            // Ints are widened because integers are bound through bindLong.
            statement.bindLong(2, entity.generation.toLong())
            statement.bindLong(3, entity.systemId.toLong())
            // use closes the statement after the insert, also when it throws.
            statement.executeInsert()
        }
    }
}

class SharedStatement(database: WorkDatabase_Impl, variant: Int)
