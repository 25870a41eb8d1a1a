/*
 * Reads call records from a backup file into CallRecordInfo objects, one for each element named
 * CallRecordXmlWriter.TAG_RECORD, taking each field from an attribute. Missing text fields stay
 * null. Numeric fields go through parseLong, which gives 0 for missing or malformed text.
 */
package app.clone.backup.plugin.calllog.xml;

import android.util.Xml;

import com.ixlalor.plugins.CallLog.CallRecordInfo;
import com.ixlalor.plugins.CallLog.CallRecordXmlWriter;
import com.oplus.backuprestore.common.utils.Logger;

import org.xmlpull.v1.XmlPullParser;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the call log backup XML that CallRecordXmlWriter writes.
 */
public class CallLogXmlReader {
    private static final String TAG = "CallLogXmlReader";

    private CallLogXmlReader() {
    }

    /** The number of records in the file; 0 when it is missing or unreadable. */
    public static int countCallLogs(String fileName) {
        // Counting parses every record, so it costs as much as reading them all.
        return readCallLogs(fileName).size();
    }

    /** The records in file order; an unreadable file gives those read before the error. */
    public static List<CallRecordInfo> readCallLogs(String fileName) {
        List<CallRecordInfo> list = new ArrayList<>();
        try (InputStream in = new FileInputStream(fileName)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, null);
            // Everything except record start tags is passed over.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG || !CallRecordXmlWriter.TAG_RECORD.equals(parser.getName())) {
                    continue;
                }
                CallRecordInfo info = new CallRecordInfo();
                info.setId(parseLong(parser.getAttributeValue(null, "id")));
                info.setNumber(parser.getAttributeValue(null, "number"));
                info.setDate(parseLong(parser.getAttributeValue(null, "date")));
                info.setDuration(parseLong(parser.getAttributeValue(null, "duration")));
                // Type and number type are read as long and narrowed to int, keeping only the low
                // 32 bits.
                info.setType((int) parseLong(parser.getAttributeValue(null, "type")));
                info.setName(parser.getAttributeValue(null, "name"));
                info.setNumberType((int) parseLong(parser.getAttributeValue(null, "numbertype")));
                info.setNumberLabel(parser.getAttributeValue(null, "numberlabel"));
                info.setCityName(parser.getAttributeValue(null, "cityname"));
                list.add(info);
            }
        } catch (Exception e) {
            // Any error, including a missing file, stops reading and keeps the records read so
            // far.
            Logger.w(TAG, "readCallLogs " + fileName + ": " + e);
        }
        return list;
    }

    private static long parseLong(String value) {
        try {
            // For example, date="abc" gives 0, the same as having no date attribute.
            return value == null ? 0 : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
