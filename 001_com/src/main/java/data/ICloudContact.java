package data;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import java.util.List;

/**
 * One contact of the cloud account as the contacts list gives it, with the picture fetched from
 * its photo URL. toVCard turns it into the vCard 3.0 text that the contacts file holds.
 */
public class ICloudContact {
    private final String mContactId;
    private final String mGivenName;
    private final String mFamilyName;
    private final List<String> mPhones;
    private final List<String> mEmails;
    private final String mPhotoUrl;
    /**
     * Not final: set after the photo URL is fetched; null or empty writes no PHOTO line.
     */
    private byte[] mPhoto;

    public ICloudContact(String contactId, String givenName, String familyName, List<String> phones,
            List<String> emails, String photoUrl) {
        mContactId = contactId;
        mGivenName = givenName;
        mFamilyName = familyName;
        mPhones = phones;
        mEmails = emails;
        mPhotoUrl = photoUrl;
    }

    public String getContactId() {
        return mContactId;
    }

    /** An empty string when the contact has no picture. */
    public String getPhotoUrl() {
        return mPhotoUrl;
    }

    public void setPhoto(byte[] photo) {
        mPhoto = photo;
    }

    /** The contact as one vCard 3.0 entry, lines ended by CRLF. */
    public static String toVCard(Context context, ICloudContact contact) {
        StringBuilder sb = new StringBuilder("BEGIN:VCARD\r\nVERSION:3.0\r\n");
        String given = escape(contact.mGivenName);
        String family = escape(contact.mFamilyName);
        // N is family;given;additional;prefix;suffix, so the trailing semicolons leave the last
        // three empty.
        sb.append("N:").append(family).append(';').append(given).append(";;;\r\n");
        // With one name empty, trim drops the space; with both empty, no FN line is written.
        String formatted = (given + " " + family).trim();
        if (!formatted.isEmpty()) {
            sb.append("FN:").append(formatted).append("\r\n");
        }
        // mPhones and mEmails must not be null; an empty list just writes no lines.
        for (String phone : contact.mPhones) {
            sb.append("TEL;TYPE=CELL:").append(escape(phone)).append("\r\n");
        }
        for (String email : contact.mEmails) {
            sb.append("EMAIL;TYPE=INTERNET:").append(escape(email)).append("\r\n");
        }
        if (contact.mPhoto != null && contact.mPhoto.length > 0) {
            sb.append("PHOTO;ENCODING=b:").append(Base64.encodeToString(contact.mPhoto, Base64.NO_WRAP))
                    .append("\r\n");
        }
        return sb.append("END:VCARD\r\n").toString();
    }

    private static String escape(String value) {
        if (TextUtils.isEmpty(value)) {
            // Null and empty both become "", so a missing name writes an empty field.
            return "";
        }
        // Backslash goes first, else the backslashes added before ; , and newline would be
        // doubled. Example: a;b becomes a\;b.
        return value.replace("\\", "\\\\").replace(";", "\\;").replace(",", "\\,").replace("\n", "\\n");
    }
}
