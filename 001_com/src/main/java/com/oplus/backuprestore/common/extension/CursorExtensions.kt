@file:JvmName("CursorExtensions")

package com.oplus.backuprestore.common.extension

import android.database.Cursor

/*
 * Cursor values read by column name. A column the cursor lacks, or a null value, gives 0 or null.
 */

fun Cursor.getInt(columnName: String): Int =
    getColumnIndex(columnName).let { if (it < 0 || isNull(it)) 0 else getInt(it) }

/**
 * The inner call passes an Int index, so it reaches the Cursor member, not this extension; there
 * is no recursion.
 */
fun Cursor.getLong(columnName: String): Long =
    getColumnIndex(columnName).let { if (it < 0 || isNull(it)) 0L else getLong(it) }

/**
 * A null value gives null, and so does a missing column.
 */
fun Cursor.getString(columnName: String): String? =
    getColumnIndex(columnName).let { if (it < 0) null else getString(it) }

fun Cursor.getBytes(columnName: String): ByteArray? =
    getColumnIndex(columnName).let { if (it < 0) null else getBlob(it) }
