/*
 * Backs up SMS rows from a DataHelper cursor into the file Sms/sms.vmsg, and restores them from
 * that file into the SMS provider. For backup, call prepareBackup, then initCursor, then writeSms
 * once per row. For restore, call openSmsFile, then readSmsNode and restoreSms per node, then
 * finishRestore. The fields smsFile, reader, writer and cursor hold this shared state, and
 * closeAll closes whatever is still open.
 */
package backup.sms;

import android.content.Context;
import android.database.Cursor;
import android.provider.Telephony.Sms;
import android.text.TextUtils;

import smsdata.DataHelper;
import smsdata.SmsRecord;
import smsdata.XmlHelper;

import com.oplus.backuprestore.common.extension.CursorExtensions;
import com.oplus.backuprestore.common.utils.LogUtils;

import app.io.FileWriteStream;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import org.w3c.dom.Node;

/**
 * Writes SMS messages to a backup file and restores them into the SMS database.
 */
public class SmsHelper {
    public static final String TAG = "SmsHelper";
    public static final String TAG_BACKUP = "SmsHelper_Backup";
    public static final String TAG_RESTORE = "SmsHelper_Restore";

    public static final String SMS_DIR = "Sms";

    /**
     * 用于保存序列化后的短信文件
     */
    public File smsFile;

    /**
     * 用于保存待恢复的短信文件的输入流
     */
    public BufferedReader reader;

    /**
     * 用于保存待备份的短信文件的输出流
     */
    public Writer writer;

    /**
     * 用于保存在备份时，查询数据库后得到的游标
     */
    public Cursor cursor;

    public DataHelper dataHelper;
    public boolean active;

    public SmsHelper(Context context) {
        dataHelper = DataHelper.getInstance(context);
    }

    /**
     * Creates back/Sms/sms.vmsg when it is absent. A failed directory or file creation is only
     * logged, so the result is false only when the writer cannot be opened.
     */
    public boolean prepareBackup(String back) {
        boolean success = true;

        File sms = new File(back, SMS_DIR);
        if (!sms.exists()) {
            //noinspection ResultOfMethodCallIgnored
            sms.mkdirs();
        }

        smsFile = new File(sms, "sms.vmsg");
        if (!smsFile.exists()) {
            try {
                //noinspection ResultOfMethodCallIgnored
                smsFile.createNewFile();
            } catch (Exception e) {
                LogUtils.e(TAG_BACKUP, "onPrepare():file:" + smsFile.getAbsolutePath() + ",create file failed", e);
            }
        }

        try {
            // writeSms returns false while writer is null, so this step must succeed before any
            // record is written.
            writer = new BufferedWriter(new OutputStreamWriter(new FileWriteStream(smsFile), StandardCharsets.UTF_8));
        } catch (Exception e) {
            success = false;
            LogUtils.e(TAG_BACKUP, "onPrepare():mWriter init fail :", e);
        }
        return success;
    }

    public void finish() {
    }

    /**
     * Hook for checking the given file path; currently performs no check.
     */
    public final void checkFile(String name) {
    }

    /**
     * Stores the cursor first, so getCursorCount and writeSms can use it even though the two
     * prepare calls come after the query.
     */
    public void initCursor(Context context) {
        cursor = dataHelper.queryCursor(context);
        dataHelper.prepareQuery(context);
        dataHelper.prepareIndex(context);
    }

    /**
     * Returns 0 both before initCursor and after closeAll has closed the cursor; otherwise it
     * returns the row count.
     */
    public int getCursorCount() {
        return cursor == null ? 0 : (cursor.isClosed() ? 0 : cursor.getCount());
    }

    /**
     * Each call moves the shared cursor forward one row and writes that row, so a caller gets one
     * record per call. False means the cursor is null or exhausted, the writer is null, or the
     * write threw.
     */
    public boolean writeSms(Context context) {
        boolean success = false;
        if (cursor != null) {
            if (cursor.moveToNext()) {
                try {
                    if (writer != null) {
                        SmsRecord record = SmsRecord.fromCursor(cursor);
                        // The address is replaced with the value resolved from the thread id. A
                        // record with an empty number is still written; it is only logged.
                        record.setAddress(dataHelper.resolveAddress(context, record.getThreadId()));
                        if (TextUtils.isEmpty(record.getNumber())) {
                            LogUtils.w(TAG_BACKUP, "The Sms address is empty.[" + record.toString() + "]");
                        }
                        writer.write(record.toString());
                        success = true;
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG_BACKUP, "mWriter.write() failed", e);
                }
            }
        }
        return success;
    }

    /**
     * Counts the nodes left in the reader, then closes the reader and sets it to null so closeAll
     * does not close it again. Returns 0 when the reader is null or counting throws.
     */
    public int finishRestore() {
        int cnt = 0;
        try {
            if (reader != null) {
                cnt = XmlHelper.getInstance().countNodes(reader);
                reader.close();
                reader = null;
            }
        } catch (Exception e) {
            LogUtils.e(TAG_RESTORE, "Get sms count fail.", e);
        }
        finish();
        return cnt;
    }

    /**
     * Opens the SMS backup file for reading.
     */
    public boolean openSmsFile(String bkpPath) {
        boolean success = true;
        try {
            // Uses the same Sms/sms.vmsg path that prepareBackup writes, so the same base
            // directory serves both directions.
            File file = new File(bkpPath, SMS_DIR + File.separator + "sms.vmsg");
            checkFile(file.getAbsolutePath());
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
            LogUtils.d(TAG, "mReader " + reader);
        } catch (FileNotFoundException e) {
            // Only a missing file is caught here; any other failure opening the reader propagates
            // to the caller.
            LogUtils.e(TAG_RESTORE, "No sms file to read.", e);
            success = false;
        }
        return success;
    }

    public Node readSmsNode() {
        return XmlHelper.getInstance().readNode(reader);
    }

    public boolean isSmsExist(Context context, SmsRecord record) {
        // 根据电话号码,短信内容和短信日期（毫秒数）来判断是否存在
        final String selection = Sms.ADDRESS + " = ? AND " + Sms.DATE + " = ? AND " + Sms.BODY + " = ?";
        // All three values must match exactly. A message with the same address and date but a
        // different body counts as new and is saved.
        String[] args = {record.getAddress(), record.getDate(), record.getBody()};

        boolean exists = false;
        try (Cursor cursor = context.getContentResolver().query(
                Sms.CONTENT_URI,
                null,
                selection,
                args,
                null)) {

            if (null != cursor && cursor.getCount() > 0) {
                exists = true;
            }
        } catch (Exception e) {
            // A failed query is treated as "not existing", so restoreSms will insert the record.
            LogUtils.e(TAG_RESTORE, "isSmsExist error", e);
        }
        return exists;
    }

    /**
     * Returns false for a null node or a failed save. It returns true both when the record is
     * saved and when a duplicate is skipped.
     */
    public boolean restoreSms(Context context, Node node) {
        LogUtils.i(TAG_RESTORE, "Start to restore a SMS...");
        if (node == null) {
            return false;
        }

        SmsRecord record = SmsRecord.fromNode(node);
        boolean result = true;
        if (!isSmsExist(context, record)) {
            result = dataHelper.saveSms(context, record);
        } else {
            LogUtils.i(TAG_RESTORE, "This SMS is exist, skip it.");
        }
        if (!result) {
            LogUtils.w(TAG_RESTORE, "Fail to save sms to database.");
        }
        return result;
    }

    public SmsRecord findSms(String date, long threadId) {
        SmsRecord record = null;
        if (cursor != null) {
            // Rewinds to before the first row for a linear scan. The cursor is left on the match
            // or past the last row, which moves where the next writeSms call reads.
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                long tid = CursorExtensions.getLong(cursor, Sms.THREAD_ID);
                String d = CursorExtensions.getString(cursor, Sms.DATE);
                // The date is compared as a string, so it must have the exact form the cursor
                // returns.
                if (threadId == tid && date.equals(d)) {
                    record = SmsRecord.fromCursor(cursor);
                    break;
                }
            }
        }

        return record;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /*
     * Closes any steams opened for this particular session.
     */
    public void closeAll() {
        // An exception here skips the remaining closes in this block, but the cursor close and
        // releaseAll below still run.
        try {
            if (reader != null) {
                reader.close();
            }
            if (writer != null) {
                // Flushes buffered records before closing so the last writes reach sms.vmsg.
                writer.flush();
                writer.close();
            }
            finish();
        } catch (Exception e) {
            LogUtils.e(TAG_BACKUP, "mWriter.close() failed", e);
        }

        if (cursor != null) {
            cursor.close();
        }

        DataHelper.releaseAll();
    }

}
