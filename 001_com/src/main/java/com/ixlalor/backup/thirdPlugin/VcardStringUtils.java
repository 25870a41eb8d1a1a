/*
 * Builds the text of one vMessage entry for a single SMS. combineVmsg puts the contact into a
 * nested vCard TEL line, then writes a VBODY block with the box, read, seen, SIM id, lock, type,
 * date and body properties. Every line ends with CRLF. The constants are the labels it writes, and
 * the SMS plugin also uses END_VBODY to escape message bodies.
 */
package com.ixlalor.backup.thirdPlugin;

public class VcardStringUtils {
    // Constant values
    public static final String VERSION = "VERSION:";
    public static final String BEGIN_VMSG = "BEGIN:VMSG";
    public static final String END_VMSG = "END:VMSG";

    public static final String BEGIN_VCARD = "BEGIN:VCARD";
    public static final String END_VCARD = "END:VCARD";
    public static final String FROMTEL = "TEL:";

    public static final String BEGIN_VBODY = "BEGIN:VBODY";
    public static final String END_VBODY = "END:VBODY";
    public static final String XBOX = "X-BOX:";
    public static final String XREAD = "X-READ:";
    public static final String XSEEN = "X-SEEN:";
    public static final String XSIMID = "X-SIMID:";
    public static final String XLOCKED = "X-LOCKED:";
    public static final String XTYPE = "X-TYPE:";
    public static final String DATE = "Date:";
    /**
     * Ends with ";" rather than ":" because the encoding and charset parameters follow it.
     */
    public static final String SUBJECT = "Subject;";

    public static final String ENCODING = "ENCODING=";
    public static final String QUOTED = "QUOTED-PRINTABLE";
    public static final String CHARSET = "CHARSET=";
    public static final String UTF = "UTF-8";

    // Vmessage
    public static final String VMESSAGE_END_OF_LINE = "\r\n";
    public static final String VMESSAGE_END_OF_SEMICOLON = ";";
    public static final String VMESSAGE_END_OF_COLON = ":";

    /**
     * Inserts the arguments as given, without escaping. The body must already be quoted-printable
     * encoded, because the Subject line declares that encoding with UTF-8. The output ends in
     * "END:VBODY\r\nEND:VMSG\r\n", so entries appended back to back in one file stay separate.
     */
    public static String combineVmsg(String date, String read, String box, String simid,
                                     String lock, String contactInfo, String messageBody, String seen) {

        StringBuilder sb = new StringBuilder("BEGIN:VMSG");
        sb.append(VMESSAGE_END_OF_LINE).append(VERSION).append("1.1");
        sb.append(VMESSAGE_END_OF_LINE).append(BEGIN_VCARD);
        sb.append(VMESSAGE_END_OF_LINE).append(FROMTEL).append(contactInfo);
        sb.append(VMESSAGE_END_OF_LINE).append(END_VCARD);
        sb.append(VMESSAGE_END_OF_LINE).append(BEGIN_VBODY);
        sb.append(VMESSAGE_END_OF_LINE).append(XBOX).append(box);
        sb.append(VMESSAGE_END_OF_LINE).append(XREAD).append(read);
        sb.append(VMESSAGE_END_OF_LINE).append(XSEEN).append(seen);
        sb.append(VMESSAGE_END_OF_LINE).append(XSIMID).append(simid);
        sb.append(VMESSAGE_END_OF_LINE).append(XLOCKED).append(lock);
        // X-TYPE is always SMS, whatever the box.
        sb.append(VMESSAGE_END_OF_LINE).append(XTYPE).append("SMS");
        sb.append(VMESSAGE_END_OF_LINE).append(DATE).append(date);
        // The body goes on the same line after the colon, giving for example
        // "Subject;ENCODING=QUOTED-PRINTABLE;CHARSET=UTF-8:=48=69".
        sb.append(VMESSAGE_END_OF_LINE).append(SUBJECT).append(ENCODING).append(QUOTED).
                append(VMESSAGE_END_OF_SEMICOLON).append(CHARSET).append(UTF).append(VMESSAGE_END_OF_COLON).append(messageBody);
        sb.append(VMESSAGE_END_OF_LINE).append(END_VBODY);
        sb.append(VMESSAGE_END_OF_LINE).append(END_VMSG);
        sb.append(VMESSAGE_END_OF_LINE);

        return sb.toString();
    }
}
