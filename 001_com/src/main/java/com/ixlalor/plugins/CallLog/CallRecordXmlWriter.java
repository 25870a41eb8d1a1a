/*
 * Streams call records into one XML file through a pull serializer, in a fixed call order: init,
 * then setCount, then addCallRecord once per record, then finish. Each step catches the I/O and
 * state errors it may hit instead of throwing them; it logs them through fail, which clears
 * mSuccess for good. Callers learn of a failure only from isSuccess. While mSerializer is null
 * (before init, after finish, or when the file could not be opened), setCount, addCallRecord and
 * finish do nothing.
 */
package com.ixlalor.plugins.CallLog;

import android.util.Xml;

import com.oplus.backuprestore.common.utils.LogUtils;

import org.xmlpull.v1.XmlSerializer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Writes call records to the backup XML file: a calllogs root element carrying the record count,
 * with one calllog element per record. CallLogXmlReader reads the same layout.
 */
public class CallRecordXmlWriter {
    private static final String TAG = "CallRecordXmlWriter";
    public static final String TAG_ROOT = "calllogs";
    public static final String TAG_RECORD = "calllog";
    public static final String ATTR_COUNT = "count";

    private final String mFileName;
    private OutputStream mOutputStream;
    private XmlSerializer mSerializer;
    /**
     * Starts true and only fail ever sets it false; nothing resets it, so one failed record marks
     * the whole file as failed.
     */
    private boolean mSuccess = true;

    public CallRecordXmlWriter(String fileName) {
        mFileName = fileName;
    }

    /** Opens the file and starts the root element. */
    public void init() {
        try {
            // If the file cannot be opened, this throws before mSerializer is assigned, so it
            // stays null and every later write step returns without output.
            mOutputStream = new FileOutputStream(mFileName);
            mSerializer = Xml.newSerializer();
            mSerializer.setOutput(mOutputStream, StandardCharsets.UTF_8.name());
            mSerializer.startDocument(StandardCharsets.UTF_8.name(), true);
            mSerializer.startTag(null, TAG_ROOT);
        } catch (IOException e) {
            fail("init", e);
        }
    }

    /** Must come right after init, as the count is an attribute of the root element. */
    public void setCount(int count) {
        if (mSerializer == null) {
            return;
        }
        try {
            // Example: setCount(3) right after init gives <calllogs count="3">. Called once a
            // calllog element has been started, the serializer throws IllegalStateException, which
            // is caught and marks the file failed.
            mSerializer.attribute(null, ATTR_COUNT, String.valueOf(count));
        } catch (IOException | IllegalStateException e) {
            fail("setCount", e);
        }
    }

    public void addCallRecord(CallRecordInfo info) {
        if (mSerializer == null || info == null) {
            return;
        }
        try {
            mSerializer.startTag(null, TAG_RECORD);
            attribute("id", String.valueOf(info.getId()));
            attribute("number", info.getNumber());
            attribute("date", String.valueOf(info.getDate()));
            attribute("duration", String.valueOf(info.getDuration()));
            attribute("type", String.valueOf(info.getType()));
            attribute("name", info.getName());
            attribute("numbertype", String.valueOf(info.getNumberType()));
            attribute("numberlabel", info.getNumberLabel());
            attribute("cityname", info.getCityName());
            mSerializer.endTag(null, TAG_RECORD);
        } catch (IOException | IllegalStateException e) {
            fail("addCallRecord", e);
        }
    }

    /**
     * Null values are skipped, so a missing attribute in the file stands for a null field. The
     * numeric fields always appear because String.valueOf never returns null. For example, id 7
     * with no name gives id="7" and no name attribute.
     */
    private void attribute(String name, String value) throws IOException {
        if (value != null) {
            mSerializer.attribute(null, name, value);
        }
    }

    /** Closes the root element and the file. */
    public void finish() {
        if (mSerializer == null) {
            return;
        }
        try {
            mSerializer.endTag(null, TAG_ROOT);
            mSerializer.endDocument();
            mSerializer.flush();
        } catch (IOException | IllegalStateException e) {
            fail("finish", e);
        }
        // Cleared even when ending the root failed, so a repeated finish returns at once and
        // cannot write a second end tag. The stream is then closed on both paths.
        mSerializer = null;
        close();
    }

    /**
     * Flushes only the file stream and does nothing once it has been closed or was never opened.
     */
    public void flush() {
        try {
            if (mOutputStream != null) {
                mOutputStream.flush();
            }
        } catch (IOException e) {
            fail("flush", e);
        }
    }

    public void close() {
        if (mOutputStream == null) {
            return;
        }
        try {
            mOutputStream.close();
        } catch (IOException e) {
            fail("close", e);
        }
        // Cleared even when close threw, so a later close or flush does nothing.
        mOutputStream = null;
    }

    /** False once any step failed to write. */
    public boolean isSuccess() {
        return mSuccess;
    }

    /**
     * Only logs the step name and the exception text and marks the failure; the caller's sequence
     * of steps goes on unchanged.
     */
    private void fail(String step, Exception e) {
        mSuccess = false;
        LogUtils.e(TAG, step + " failed: " + e);
    }
}
