package com.oplus.bootguide.newphone.provider

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri

/**
 * Tells the lock screen settings of the new phone (another app) how the old phone judged the lock
 * screen credential entered here: one row with [COLUMN_RESULT] 1 (right) or 0 (wrong), no row
 * before the old phone has answered.
 */
class QuickSetupLockProvider : ContentProvider() {

    companion object {
        const val COLUMN_RESULT = "lock_check_result"

        /**
         * The result lives in the companion, so every provider instance and the setter share one
         * value. Volatile lets a query on another thread see the latest result.
         */
        @Volatile
        private var lockCheckResult: Boolean? = null

        @JvmStatic
        fun setLockCheckResult(result: Boolean) {
            // Nothing here sets the result back to null, so after the first answer a query always
            // returns a row.
            lockCheckResult = result
        }
    }

    override fun onCreate(): Boolean = true

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?,
                       selectionArgs: Array<out String>?, sortOrder: String?): Cursor =
        MatrixCursor(arrayOf(COLUMN_RESULT)).apply {
            // Before an answer the cursor still has the column but holds no rows.
            lockCheckResult?.let { addRow(arrayOf(if (it) 1 else 0)) }
        }

    override fun getType(uri: Uri): String? = null

    /**
     * The provider is read-only: insert, delete and update change nothing.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int = 0
}
