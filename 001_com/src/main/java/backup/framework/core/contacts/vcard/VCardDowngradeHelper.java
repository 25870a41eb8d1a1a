/*
 * Reads the whole file as UTF-8 and splits it into logical lines with unfold. It then rewrites
 * each line through downgradeLine and writes the result back over the same file with CRLF line
 * ends. Empty lines are dropped, so the only blank lines left are those that follow base64 values.
 */
package backup.framework.core.contacts.vcard;

import com.oplus.backuprestore.common.utils.Logger;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Rewrites a vCard 3.0 file (as other platforms export contacts) as vCard 2.1 in place: folded
 * lines are joined, TYPE lists become 2.1 bare types, 3.0 escapes are undone, and text with
 * non-ASCII characters or line breaks is written as UTF-8 quoted-printable.
 */
public class VCardDowngradeHelper {
    private static final String TAG = "VCardDowngradeHelper";
    private static final String CRLF = "\r\n";

    private VCardDowngradeHelper() {
    }

    /**
     * Returns false when the file cannot be read or written; the file is then left as it was.
     */
    public static boolean downgradeVCardTo21(File vCardFile) {
        try {
            List<String> lines = unfold(new String(Files.readAllBytes(vCardFile.toPath()), StandardCharsets.UTF_8));
            StringBuilder out = new StringBuilder();
            for (String line : lines) {
                out.append(downgradeLine(line)).append(CRLF);
            }
            Files.write(vCardFile.toPath(), out.toString().getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            Logger.w(TAG, "downgradeVCardTo21 failed: " + e);
            return false;
        }
    }

    private static List<String> unfold(String text) {
        List<String> lines = new ArrayList<>();
        // Accepts both LF and CRLF input; the -1 limit keeps trailing empty strings, which the
        // loop then discards.
        for (String line : text.split("\r?\n", -1)) {
            // A line starting with a space or tab continues the previous one, minus that first
            // character: "NOTE:ab" then " cd" gives "NOTE:abcd". Such a line with nothing before
            // it is kept on its own.
            if (!line.isEmpty() && (line.charAt(0) == ' ' || line.charAt(0) == '\t') && !lines.isEmpty()) {
                lines.set(lines.size() - 1, lines.get(lines.size() - 1) + line.substring(1));
            } else if (!line.isEmpty()) {
                lines.add(line);
            }
        }
        return lines;
    }

    private static String downgradeLine(String line) {
        int colon = line.indexOf(':');
        if (colon < 0) {
            return line;
        }
        // Only the first colon splits name from value, so "NOTE:a:b" keeps "a:b" as its value.
        String[] params = line.substring(0, colon).split(";");
        String value = line.substring(colon + 1);
        // Whatever version the file declares becomes 2.1.
        if ("VERSION".equalsIgnoreCase(params[0])) {
            return "VERSION:2.1";
        }
        StringBuilder name = new StringBuilder(params[0]);
        boolean base64 = false;
        for (int i = 1; i < params.length; i++) {
            String param = params[i];
            String upper = param.toUpperCase();
            if (upper.startsWith("TYPE=")) {
                // "TYPE=home,\"pref\"" becomes ";HOME;PREF", with quotes removed and each type
                // upper-cased.
                for (String type : param.substring(5).split(",")) {
                    name.append(';').append(type.replace("\"", "").toUpperCase());
                }
            } else if ("ENCODING=B".equals(upper) || "ENCODING=BASE64".equals(upper)) {
                base64 = true;
                name.append(";ENCODING=BASE64");
            } else {
                name.append(';').append(param);
            }
        }
        if (base64) {
            // A 2.1 base64 value ends with an empty line.
            return name + ":" + value + CRLF;
        }
        // Only \n, \N and \, are undone; other escapes such as \; and \\ stay as written.
        String text = value.replace("\\n", "\n").replace("\\N", "\n").replace("\\,", ",");
        if (isAscii(text)) {
            return name + ":" + text;
        }
        StringBuilder qp = new StringBuilder();
        // Every UTF-8 byte outside 33..126, and '=' itself, becomes =XX. For example, "é" (bytes
        // C3 A9) becomes =C3=A9, a space becomes =20, and a line break becomes =0A.
        for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
            int c = b & 0xff;
            if (c >= 33 && c <= 126 && c != '=') {
                qp.append((char) c);
            } else {
                qp.append('=').append(String.format("%02X", c));
            }
        }
        return name + ";CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:" + qp;
    }

    private static boolean isAscii(String text) {
        for (char c : text.toCharArray()) {
            // A line break also forces quoted-printable, since a raw one would split the property;
            // other control characters below 32 still count as ASCII here.
            if (c > 126 || c == '\n' || c == '\r') {
                return false;
            }
        }
        return true;
    }
}
