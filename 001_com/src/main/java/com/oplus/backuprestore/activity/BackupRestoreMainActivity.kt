/*
 * Lists the backup folders found under the personal-data backup path as two-line rows, and opens
 * the prepare-data screen with no extra to back up or with a tapped folder's name to restore.
 * onCreate wires the list, its empty view and both click handlers once. onResume reloads the rows
 * each time the screen returns: it reads the disk on the IO dispatcher and sets a fresh
 * SimpleAdapter on the main thread. Each row is a map under KEY_NAME and KEY_SUMMARY, which both
 * the adapter binding and the tap handler read.
 */
package com.oplus.backuprestore.activity

import android.content.Intent
import android.os.Bundle
import android.text.format.DateFormat
import android.text.format.Formatter
import android.widget.ListView
import android.widget.SimpleAdapter
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.ixlalor.backuprestore.utils.SDCardUtils
import com.oplus.backuprestore.R
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.foundation.helper.DataHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

/**
 * Home of the local Backup & Restore, opened from the phone clone menu: it lists the backups kept
 * on this phone, newest first, each with its time and size. Its button backs up, and a tapped
 * backup is restored, each from the choose-data screen ([BRPrepareDataActivity]).
 */
class BackupRestoreMainActivity : AppCompatActivity() {

    companion object {
        const val TAG = "BackupRestoreMainActivity"
        /**
         * Row map keys; the adapter's from-array and the tap handler must use the same keys that
         * loadRecords writes.
         */
        private const val KEY_NAME = "name"
        private const val KEY_SUMMARY = "summary"
    }

    private lateinit var recordList: ListView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.backup_restore_main_activity)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        recordList = findViewById(R.id.backup_record_list)
        // The empty view is shown while the adapter has no rows, for example when no backup folder
        // exists.
        recordList.emptyView = findViewById(R.id.backup_record_empty)
        recordList.setOnItemClickListener { _, _, position, _ ->
            val folder = (recordList.adapter.getItem(position) as Map<*, *>)[KEY_NAME] as String
            startActivity(Intent(this, BRPrepareDataActivity::class.java).putExtra(DataHelper.EXTRA_FOLDER_NAME, folder))
        }
        findViewById<android.view.View>(R.id.backup_start).setOnClickListener {
            startActivity(Intent(this, BRPrepareDataActivity::class.java))
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so a backup made on the next screen shows up on return; the
        // coroutine is tied to the activity's lifecycle.
        lifecycleScope.launch {
            val records = withContext(Dispatchers.IO) { loadRecords() }
            LogUtils.d(TAG, "records: ${records.size}")
            recordList.adapter = SimpleAdapter(
                this@BackupRestoreMainActivity,
                records,
                android.R.layout.simple_list_item_2,
                arrayOf(KEY_NAME, KEY_SUMMARY),
                intArrayOf(android.R.id.text1, android.R.id.text2)
            )
        }
    }

    /**
     * One row per folder of the backup data path; none when there is no storage to back up to.
     */
    private fun loadRecords(): List<Map<String, String>> {
        // With no backup path there are no rows; listFiles gives null when the path is not a
        // readable directory, which also yields no rows.
        val root = SDCardUtils.getPersonalDataBackupPath(this)?.let(::File) ?: return emptyList()
        val folders = root.listFiles { file -> file.isDirectory } ?: return emptyList()
        val dateFormat = DateFormat.getMediumDateFormat(this)
        val timeFormat = DateFormat.getTimeFormat(this)
        // Newest first by the folder's own modified time: folders last changed at 10:00 and 12:00
        // list the 12:00 one on top.
        return folders.sortedByDescending { it.lastModified() }.map { folder ->
            val time = folder.lastModified()
            // Adds the lengths of every regular file at any depth; directories add nothing. For
            // example, 1,500,000 bytes in total shows as about 1.5 MB.
            val size = Formatter.formatShortFileSize(this, folder.walkBottomUp().filter { it.isFile }.sumOf { it.length() })
            mapOf(
                KEY_NAME to folder.name,
                KEY_SUMMARY to getString(R.string.backup_record_summary, "${dateFormat.format(time)} ${timeFormat.format(time)}", size)
            )
        }
    }

    /**
     * The up arrow only closes this screen rather than navigating to a parent.
     */
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
