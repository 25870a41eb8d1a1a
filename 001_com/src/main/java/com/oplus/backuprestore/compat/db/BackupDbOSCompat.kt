/*
 * Creates the data and version tables only for the database named backup_config_new.db and rejects
 * every other name with IllegalArgumentException; it supplies no BackupConfig and an empty table
 * list.
 */
package com.oplus.backuprestore.compat.db

import android.database.sqlite.SQLiteDatabase

/**
 * 备份Db OSCompat
 */
class BackupDbOSCompat : BackupDbCompat() {
    override fun createTables(db: SQLiteDatabase, dbName: String) {
        when (dbName) {
            "backup_config_new.db" -> {
                // Each table uses an INTEGER PRIMARY KEY _id, so SQLite assigns row ids when an
                // insert omits it.
                db.execSQL("CREATE TABLE data(_id INTEGER PRIMARY KEY, mimeType INTEGER, count INTEGER, fileName TEXT, data1 TEXT, data2 TEXT)")
                db.execSQL("CREATE TABLE version(_id INTEGER PRIMARY KEY, model TEXT, OS TEXT, android TEXT)")
            }
            else -> {
                throw IllegalArgumentException("backup db name error! $dbName")
            }
        }
    }

    override val config: BackupConfig?
        get() = null
    override val tables: List<BackupTable>
        get() = emptyList()
}
