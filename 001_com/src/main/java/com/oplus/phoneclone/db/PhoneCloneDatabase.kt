/*
 * A single lazily created SQLite helper owns one table of file paths, and its one DAO reads every
 * stored path back through the helper's readable database.
 */
package com.oplus.phoneclone.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.ixlalor.backuprestore.BackupRestoreApplication

/**
 * The phone clone's own records: the received tar files that still wait to be unpacked, so the
 * cache clean-up keeps them.
 */
class PhoneCloneDatabase private constructor(context: Context) :
    SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    private val unTarEntityDao = UnTarEntityDao(this)

    override fun onCreate(db: SQLiteDatabase) {
        // Path is the primary key, so the table cannot hold the same path twice.
        db.execSQL("CREATE TABLE ${UnTarEntityDao.TABLE} (${UnTarEntityDao.COLUMN_PATH} TEXT PRIMARY KEY NOT NULL)")
    }

    /**
     * SQLiteOpenHelper calls this only when DATABASE_VERSION rises above the stored version, which
     * cannot happen while it stays 1.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    fun unTarEntityDao(): UnTarEntityDao = unTarEntityDao

    companion object {
        private const val DATABASE_NAME = "phone_clone.db"
        private const val DATABASE_VERSION = 1

        private val sInstance by lazy { PhoneCloneDatabase(BackupRestoreApplication.getAppContext()) }

        @JvmStatic
        fun getInstance(): PhoneCloneDatabase = sInstance
    }
}

/**
 * The tar files waiting to be unpacked, by path.
 */
class UnTarEntityDao internal constructor(private val helper: SQLiteOpenHelper) {

    /**
     * Returns the paths in the order the query yields them. An empty table gives an empty list,
     * and use closes the cursor.
     */
    fun getAllUnTarEntitiesPath(): List<String> =
        helper.readableDatabase.query(TABLE, arrayOf(COLUMN_PATH), null, null, null, null, null).use { cursor ->
            val paths = ArrayList<String>(cursor.count)
            while (cursor.moveToNext()) {
                // Index 0 is the path column, the only one in the projection.
                paths.add(cursor.getString(0))
            }
            paths
        }

    companion object {
        const val TABLE = "un_tar_entity"
        const val COLUMN_PATH = "path"
    }
}
