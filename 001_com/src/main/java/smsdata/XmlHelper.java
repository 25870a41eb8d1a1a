package smsdata;

import com.oplus.backuprestore.common.utils.LogUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads the SMS backup file record by record: each line holds one sms element (SmsRecord).
 */
public class XmlHelper {
    private static final String TAG = "XmlHelper";
    private static XmlHelper sInstance;
    /**
     * Created on first use and then reused. readNode is synchronized because a DocumentBuilder may
     * not be used by two threads at once.
     */
    private DocumentBuilder mBuilder;

    /**
     * Both callers of a first concurrent call get the same instance.
     */
    public static synchronized XmlHelper getInstance() {
        if (sInstance == null) {
            sInstance = new XmlHelper();
        }
        return sInstance;
    }

    /** The next record's element, or null at the end of the input or when a line is unreadable. */
    public synchronized Node readNode(BufferedReader reader) {
        if (reader == null) {
            return null;
        }
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                // Every non-blank line is parsed as a whole document, so a record must fit on one
                // line.
                if (line.trim().isEmpty()) {
                    continue;
                }
                if (mBuilder == null) {
                    mBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                }
                Document document = mBuilder.parse(new InputSource(new StringReader(line)));
                Node node = document.getDocumentElement();
                // Another element or a parse failure returns null, just like the end of input. A
                // caller looping until null stops at the first unreadable line.
                return SmsRecord.isRecordElement(node) ? node : null;
            }
        } catch (Exception e) {
            LogUtils.w(TAG, "readNode failed: " + e);
        }
        return null;
    }

    /** Counts the records left in the input; the reader is read to its end. */
    public int countNodes(BufferedReader reader) throws IOException {
        int count = 0;
        String line;
        while ((line = reader.readLine()) != null) {
            // This only checks how the line starts and does not parse it.
            if (line.trim().startsWith("<" + SmsRecord.TAG_SMS)) {
                count++;
            }
        }
        return count;
    }
}
