// Stands in for the platform vCard library's VCardParser (com.android.vcard, which no registry
// serves). It reads vCard 2.1, 3.0 and 4.0 streams line by line: unfolds folded lines, decodes
// quoted-printable and base64 values, splits structured values at unescaped semicolons, and
// reports entries and properties to the interpreters added.
package com.android.vcard;

import android.util.Base64;

import com.android.vcard.exception.VCardException;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Reads a vCard stream and reports it to every added interpreter: onVCardStarted first, then
 * onEntryStarted, onPropertyCreated and onEntryEnded as BEGIN:VCARD, property and END:VCARD lines
 * arrive, and onVCardEnded last, also after cancel, unless an exception ends the parse first. A
 * depth counter drops property lines outside any BEGIN:VCARD and makes an unmatched END:VCARD
 * throw VCardException. readLogicalLine joins folded lines, quoted-printable soft breaks and 2.1
 * base64 blocks, using the one-line lookahead held in mPeekedLine. buildProperty then splits the
 * parameters and turns base64 values into bytes. It decodes other values with the CHARSET
 * parameter, or UTF-8 without one, and splitValues cuts them at unescaped semicolons.
 */
public abstract class VCardParser {
    protected final int mVCardType;
    private final List<VCardInterpreter> mInterpreters = new ArrayList<>();
    private volatile boolean mCanceled;
    private BufferedReader mReader;
    private String mPeekedLine;

    protected VCardParser(int vcardType) {
        mVCardType = vcardType;
    }

    /** True for 3.0 and 4.0, whose values use backslash escapes for newlines and commas. */
    protected abstract boolean isV30OrLater();

    public void addInterpreter(VCardInterpreter interpreter) {
        mInterpreters.add(interpreter);
    }

    /** Stops a running parse before its next line. */
    public void cancel() {
        mCanceled = true;
    }

    public void parse(InputStream is) throws IOException, VCardException {
        if (is == null) {
            throw new NullPointerException("InputStream must not be null.");
        }
        // Lines are read byte for byte and decoded per value, after the charset parameter is known.
        mReader = new BufferedReader(new InputStreamReader(is, StandardCharsets.ISO_8859_1));
        mPeekedLine = null;
        for (VCardInterpreter interpreter : mInterpreters) {
            interpreter.onVCardStarted();
        }
        int depth = 0;
        String line;
        while (!mCanceled && (line = readLogicalLine()) != null) {
            if (line.trim().isEmpty()) {
                continue;
            }
            int colon = findValueColon(line);
            if (colon < 0) {
                continue;
            }
            String namePart = line.substring(0, colon);
            String rawValue = line.substring(colon + 1);
            if ("BEGIN".equalsIgnoreCase(namePart.trim()) && "VCARD".equalsIgnoreCase(rawValue.trim())) {
                depth++;
                for (VCardInterpreter interpreter : mInterpreters) {
                    interpreter.onEntryStarted();
                }
            } else if ("END".equalsIgnoreCase(namePart.trim()) && "VCARD".equalsIgnoreCase(rawValue.trim())) {
                if (depth == 0) {
                    throw new VCardException("END:VCARD without BEGIN:VCARD");
                }
                depth--;
                for (VCardInterpreter interpreter : mInterpreters) {
                    interpreter.onEntryEnded();
                }
            } else if (depth > 0) {
                VCardProperty property = buildProperty(namePart, rawValue);
                for (VCardInterpreter interpreter : mInterpreters) {
                    interpreter.onPropertyCreated(property);
                }
            }
        }
        for (VCardInterpreter interpreter : mInterpreters) {
            interpreter.onVCardEnded();
        }
    }

    private String readRawLine() throws IOException {
        if (mPeekedLine != null) {
            String line = mPeekedLine;
            mPeekedLine = null;
            return line;
        }
        return mReader.readLine();
    }

    private String peekRawLine() throws IOException {
        if (mPeekedLine == null) {
            mPeekedLine = mReader.readLine();
        }
        return mPeekedLine;
    }

    /**
     * One property line: folded continuation lines (starting with a space or tab) are joined, as
     * are quoted-printable soft line breaks and the lines of a 2.1 base64 block.
     */
    private String readLogicalLine() throws IOException {
        String line = readRawLine();
        if (line == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(line);
        String next;
        while ((next = peekRawLine()) != null && !next.isEmpty()
                && (next.charAt(0) == ' ' || next.charAt(0) == '\t')) {
            readRawLine();
            sb.append(isV30OrLater() ? next.substring(1) : next);
        }
        String upper = sb.toString().toUpperCase();
        int colon = findValueColon(sb.toString());
        String params = colon > 0 ? upper.substring(0, colon) : "";
        if (params.contains("QUOTED-PRINTABLE")) {
            while (sb.length() > 0 && sb.charAt(sb.length() - 1) == '=' && (next = readRawLine()) != null) {
                sb.setLength(sb.length() - 1);
                sb.append(next);
            }
        } else if (!isV30OrLater() && params.contains("BASE64")) {
            while ((next = readRawLine()) != null && !next.trim().isEmpty()) {
                sb.append(next.trim());
            }
        }
        return sb.toString();
    }

    /** The first colon outside a double-quoted parameter value. */
    private static int findValueColon(String line) {
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '"') {
                quoted = !quoted;
            } else if (c == ':' && !quoted) {
                return i;
            }
        }
        return -1;
    }

    private VCardProperty buildProperty(String namePart, String rawValue) {
        VCardProperty property = new VCardProperty();
        String[] parts = namePart.split(";");
        String name = parts[0].trim();
        int dot = name.lastIndexOf('.');
        property.setName((dot >= 0 ? name.substring(dot + 1) : name).toUpperCase());
        for (int i = 1; i < parts.length; i++) {
            String param = parts[i].trim();
            int eq = param.indexOf('=');
            if (eq < 0) {
                // 2.1 allows a bare type such as "HOME" or a bare encoding such as "QUOTED-PRINTABLE".
                String upper = param.toUpperCase();
                if ("QUOTED-PRINTABLE".equals(upper) || "BASE64".equals(upper) || "B".equals(upper)) {
                    property.addParameter("ENCODING", upper);
                } else if (!param.isEmpty()) {
                    property.addParameter("TYPE", param);
                }
                continue;
            }
            String key = param.substring(0, eq);
            for (String value : param.substring(eq + 1).split(",")) {
                property.addParameter(key, value.replace("\"", "").trim());
            }
        }
        property.setRawValue(rawValue);
        String encoding = firstParameter(property, "ENCODING");
        String charsetName = firstParameter(property, "CHARSET");
        Charset charset = StandardCharsets.UTF_8;
        if (charsetName != null && Charset.isSupported(charsetName)) {
            charset = Charset.forName(charsetName);
        }
        String decoded;
        if (encoding != null && ("BASE64".equalsIgnoreCase(encoding) || "B".equalsIgnoreCase(encoding))) {
            property.setByteValue(Base64.decode(rawValue.replaceAll("\\s", ""), Base64.DEFAULT));
            return property;
        } else if (encoding != null && "QUOTED-PRINTABLE".equalsIgnoreCase(encoding)) {
            decoded = new String(decodeQuotedPrintable(rawValue), charset);
        } else {
            decoded = new String(rawValue.getBytes(StandardCharsets.ISO_8859_1), charset);
        }
        property.setValues(splitValues(decoded));
        return property;
    }

    private static String firstParameter(VCardProperty property, String name) {
        Collection<String> values = property.getParameters(name);
        return values == null || values.isEmpty() ? null : values.iterator().next();
    }

    private static byte[] decodeQuotedPrintable(String value) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '=' && i + 2 < value.length()) {
                int hi = Character.digit(value.charAt(i + 1), 16);
                int lo = Character.digit(value.charAt(i + 2), 16);
                if (hi >= 0 && lo >= 0) {
                    out.write(hi * 16 + lo);
                    i += 2;
                    continue;
                }
            }
            out.write((byte) c);
        }
        return out.toByteArray();
    }

    /** Splits at unescaped semicolons and removes the escapes of the vCard version. */
    private List<String> splitValues(String value) {
        List<String> list = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' && i + 1 < value.length()) {
                char n = value.charAt(++i);
                if (isV30OrLater() && (n == 'n' || n == 'N')) {
                    sb.append('\n');
                } else if (n == ';' || n == '\\' || (isV30OrLater() && n == ',')) {
                    sb.append(n);
                } else {
                    sb.append(c).append(n);
                }
            } else if (c == ';') {
                list.add(sb.toString());
                sb.setLength(0);
            } else {
                sb.append(c);
            }
        }
        list.add(sb.toString());
        return list;
    }
}
