/*
 * SQLite open helper that hands table creation for a newly created database to BackupDbCompat,
 * passing this helper's database name, and does nothing when the requested version is higher than
 * the stored one.
 */
package com.oplus.backuprestore.compat.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * 创建，升级
 */
class BackupDbOpenHelper : SQLiteOpenHelper {
    constructor(context: Context, name: String, factory: SQLiteDatabase.CursorFactory?,
        version: Int) : super(context, name, factory, version)
    override fun onCreate(db: SQLiteDatabase) {
        BackupDbCompat.getInstance().onDatabaseCreate(db, databaseName);
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        // 暂时不需要升级操作
    }
}
