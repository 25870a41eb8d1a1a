package smsdata;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.Telephony.Sms;
import android.text.TextUtils;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One text message as it is backed up. toString gives the record's line in the backup file, a
 * single sms element whose attributes are the message columns; fromNode reads it back.
 */
public class SmsRecord {
    public static final String TAG_SMS = "sms";
    /** The columns kept, in the order they are written. */
    static final String[] COLUMNS = {
        Sms.ADDRESS, Sms.DATE, Sms.DATE_SENT, Sms.TYPE, Sms.READ, Sms.SEEN, Sms.STATUS, Sms.LOCKED,
        Sms.SUBJECT, Sms.BODY, Sms.SERVICE_CENTER
    };

    /**
     * Insertion order is kept, so attributes come out in COLUMNS order. A column the source lacks
     * is left out rather than written as an empty value.
     */
    private final Map<String, String> mValues = new LinkedHashMap<>();
    private long mThreadId;

    public static SmsRecord fromCursor(Cursor cursor) {
        SmsRecord record = new SmsRecord();
        for (String column : COLUMNS) {
            int index = cursor.getColumnIndex(column);
            // Null columns stay out of the map, so they are neither written to the backup nor put
            // into toContentValues.
            if (index >= 0 && !cursor.isNull(index)) {
                record.mValues.put(column, cursor.getString(index));
            }
        }
        int threadIndex = cursor.getColumnIndex(Sms.THREAD_ID);
        // The thread id is kept apart from mValues. toString never writes it and toContentValues
        // never sets it. A record read by fromNode always has 0.
        record.mThreadId = threadIndex >= 0 ? cursor.getLong(threadIndex) : 0;
        return record;
    }

    /** The record an sms element describes; unknown attributes are ignored. */
    public static SmsRecord fromNode(Node node) {
        SmsRecord record = new SmsRecord();
        NamedNodeMap attributes = node.getAttributes();
        // Only elements carry attributes, so any other node gives an empty record.
        if (attributes == null) {
            return record;
        }
        for (String column : COLUMNS) {
            Node attribute = attributes.getNamedItem(column);
            if (attribute != null) {
                record.mValues.put(column, attribute.getNodeValue());
            }
        }
        return record;
    }

    public String getAddress() {
        return mValues.get(Sms.ADDRESS);
    }

    public void setAddress(String address) {
        if (address == null) {
            mValues.remove(Sms.ADDRESS);
        } else {
            mValues.put(Sms.ADDRESS, address);
        }
    }

    /** The address as a phone number, without spaces or dashes. */
    public String getNumber() {
        String address = getAddress();
        // Example: "+1 555-01 23" gives "+15550123".
        return address == null ? null : address.replaceAll("[\\s-]", "");
    }

    public String getBody() {
        return mValues.get(Sms.BODY);
    }

    public String getDate() {
        return mValues.get(Sms.DATE);
    }

    public long getThreadId() {
        return mThreadId;
    }

    /** The columns of a new row in the SMS provider. */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        for (Map.Entry<String, String> entry : mValues.entrySet()) {
            values.put(entry.getKey(), entry.getValue());
        }
        return values;
    }

    @Override
    public String toString() {
        // Example: <sms address="123" body="a&amp;b"/> plus a newline, which is the one line
        // XmlHelper reads back.
        StringBuilder sb = new StringBuilder("<").append(TAG_SMS);
        for (Map.Entry<String, String> entry : mValues.entrySet()) {
            sb.append(' ').append(entry.getKey()).append("=\"").append(escape(entry.getValue())).append('"');
        }
        return sb.append("/>\n").toString();
    }

    /** XML attribute escaping; line breaks become character references so a record stays one line. */
    private static String escape(String value) {
        // Null and "" both give an empty attribute value, e.g. subject="".
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (char c : value.toCharArray()) {
            switch (c) {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                // A raw line break would split the record over two lines, and XmlHelper parses
                // line by line. Inside an attribute, the parser would also turn it into a space.
                case '\n':
                    sb.append("&#10;");
                    break;
                case '\r':
                    sb.append("&#13;");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    static boolean isRecordElement(Node node) {
        // The tag must match exactly. Any other tag, or a node that is not an element, is not a
        // record.
        return node instanceof Element && TAG_SMS.equals(node.getNodeName());
    }
}
