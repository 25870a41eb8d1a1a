// Stands in for the platform vCard library's VCardComposer (com.android.vcard, which no registry
// serves): walks a cursor of contacts and writes each contact's data rows, read from the contacts
// provider's raw-contact entities, as one vCard of the version the type names.
package com.android.vcard;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.SipAddress;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContactsEntity;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class VCardComposer {
    private static final String TAG = "VCardComposer";
    private static final String CRLF = "\r\n";

    private final ContentResolver mContentResolver;
    private final int mVCardType;
    private Cursor mCursor;
    private int mIdColumn;
    private boolean mNeedBigPhoto;

    public VCardComposer(Context context, int vcardType, boolean careHandlerErrors) {
        mContentResolver = context.getContentResolver();
        mVCardType = vcardType;
    }

    /**
     * Takes a cursor of contacts with an _id column. False when the cursor is null or empty, as
     * there is then nothing to compose.
     */
    public boolean init(Cursor cursor) {
        if (cursor == null) {
            return false;
        }
        mCursor = cursor;
        mIdColumn = cursor.getColumnIndex(ContactsContract.Contacts._ID);
        if (mIdColumn < 0 || cursor.getCount() == 0 || !cursor.moveToFirst()) {
            terminate();
            return false;
        }
        return true;
    }

    /** With true, a contact's full-size photo is written instead of its thumbnail where it has one. */
    public void setNeedBigPhoto(boolean needBigPhoto) {
        mNeedBigPhoto = needBigPhoto;
    }

    public int getCount() {
        return mCursor == null ? 0 : mCursor.getCount();
    }

    public boolean isAfterLast() {
        return mCursor == null || mCursor.isAfterLast();
    }

    /** The vCard of the contact at the cursor, after which the cursor moves to the next contact. */
    public String createOneEntry() {
        if (isAfterLast()) {
            return null;
        }
        long contactId = mCursor.getLong(mIdColumn);
        mCursor.moveToNext();
        Map<String, List<ContentValues>> rows = new LinkedHashMap<>();
        try (Cursor entities = mContentResolver.query(RawContactsEntity.CONTENT_URI, null,
                Data.CONTACT_ID + "=?", new String[] {String.valueOf(contactId)}, null)) {
            if (entities == null) {
                return null;
            }
            while (entities.moveToNext()) {
                ContentValues values = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(entities, values);
                String mimeType = values.getAsString(Data.MIMETYPE);
                if (mimeType == null) {
                    continue;
                }
                List<ContentValues> list = rows.get(mimeType);
                if (list == null) {
                    list = new ArrayList<>();
                    rows.put(mimeType, list);
                }
                list.add(values);
            }
        }
        return buildVCard(rows);
    }

    public void terminate() {
        if (mCursor != null) {
            try {
                mCursor.close();
            } catch (Exception e) {
                Log.w(TAG, "close cursor: " + e);
            }
            mCursor = null;
        }
    }

    private boolean isV21() {
        return VCardConfig.isVersion21(mVCardType);
    }

    private String buildVCard(Map<String, List<ContentValues>> rows) {
        StringBuilder sb = new StringBuilder();
        sb.append("BEGIN:VCARD").append(CRLF);
        sb.append("VERSION:").append(isV21() ? "2.1" : VCardConfig.isVersion30(mVCardType) ? "3.0" : "4.0")
                .append(CRLF);
        ContentValues name = first(rows, StructuredName.CONTENT_ITEM_TYPE);
        if (name != null) {
            appendLine(sb, "N", null, name.getAsString(StructuredName.FAMILY_NAME),
                    name.getAsString(StructuredName.GIVEN_NAME), name.getAsString(StructuredName.MIDDLE_NAME),
                    name.getAsString(StructuredName.PREFIX), name.getAsString(StructuredName.SUFFIX));
            appendLine(sb, "FN", null, name.getAsString(StructuredName.DISPLAY_NAME));
        } else {
            appendLine(sb, "N", null, "");
            appendLine(sb, "FN", null, "");
        }
        for (ContentValues v : list(rows, Nickname.CONTENT_ITEM_TYPE)) {
            appendLine(sb, "NICKNAME", null, v.getAsString(Nickname.NAME));
        }
        for (ContentValues v : list(rows, Phone.CONTENT_ITEM_TYPE)) {
            String number = v.getAsString(Phone.NUMBER);
            if (!TextUtils.isEmpty(number)) {
                appendLine(sb, "TEL", types(phoneTypes(v), v), number.trim());
            }
        }
        for (ContentValues v : list(rows, Email.CONTENT_ITEM_TYPE)) {
            int type = intValue(v, Email.TYPE);
            String typeName = type == Email.TYPE_HOME ? "HOME" : type == Email.TYPE_WORK ? "WORK"
                    : type == Email.TYPE_MOBILE ? "CELL" : type == Email.TYPE_CUSTOM ? custom(v, Email.LABEL) : null;
            appendLine(sb, "EMAIL", types(typeName, v), v.getAsString(Email.DATA));
        }
        for (ContentValues v : list(rows, StructuredPostal.CONTENT_ITEM_TYPE)) {
            int type = intValue(v, StructuredPostal.TYPE);
            String typeName = type == StructuredPostal.TYPE_HOME ? "HOME" : type == StructuredPostal.TYPE_WORK
                    ? "WORK" : type == StructuredPostal.TYPE_CUSTOM ? custom(v, StructuredPostal.LABEL) : null;
            appendLine(sb, "ADR", types(typeName, v), v.getAsString(StructuredPostal.POBOX), "",
                    v.getAsString(StructuredPostal.STREET), v.getAsString(StructuredPostal.CITY),
                    v.getAsString(StructuredPostal.REGION), v.getAsString(StructuredPostal.POSTCODE),
                    v.getAsString(StructuredPostal.COUNTRY));
        }
        for (ContentValues v : list(rows, Organization.CONTENT_ITEM_TYPE)) {
            String company = v.getAsString(Organization.COMPANY);
            String department = v.getAsString(Organization.DEPARTMENT);
            if (!TextUtils.isEmpty(company) || !TextUtils.isEmpty(department)) {
                if (TextUtils.isEmpty(department)) {
                    appendLine(sb, "ORG", null, company);
                } else {
                    appendLine(sb, "ORG", null, company, department);
                }
            }
            if (!TextUtils.isEmpty(v.getAsString(Organization.TITLE))) {
                appendLine(sb, "TITLE", null, v.getAsString(Organization.TITLE));
            }
        }
        for (ContentValues v : list(rows, Im.CONTENT_ITEM_TYPE)) {
            String property = imProperty(intValue(v, Im.PROTOCOL));
            if (property != null) {
                int type = intValue(v, Im.TYPE);
                appendLine(sb, property, types(type == Im.TYPE_HOME ? "HOME" : type == Im.TYPE_WORK ? "WORK"
                        : null, v), v.getAsString(Im.DATA));
            }
        }
        for (ContentValues v : list(rows, Website.CONTENT_ITEM_TYPE)) {
            appendLine(sb, "URL", null, v.getAsString(Website.URL));
        }
        for (ContentValues v : list(rows, Event.CONTENT_ITEM_TYPE)) {
            if (intValue(v, Event.TYPE) == Event.TYPE_BIRTHDAY) {
                appendLine(sb, "BDAY", null, v.getAsString(Event.START_DATE));
            }
        }
        for (ContentValues v : list(rows, Note.CONTENT_ITEM_TYPE)) {
            appendLine(sb, "NOTE", null, v.getAsString(Note.NOTE));
        }
        for (ContentValues v : list(rows, SipAddress.CONTENT_ITEM_TYPE)) {
            appendLine(sb, "X-SIP", null, v.getAsString(SipAddress.SIP_ADDRESS));
        }
        for (ContentValues v : list(rows, Photo.CONTENT_ITEM_TYPE)) {
            appendPhoto(sb, photoBytes(v));
        }
        sb.append("END:VCARD").append(CRLF);
        return sb.toString();
    }

    private static ContentValues first(Map<String, List<ContentValues>> rows, String mimeType) {
        List<ContentValues> list = rows.get(mimeType);
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    private static List<ContentValues> list(Map<String, List<ContentValues>> rows, String mimeType) {
        List<ContentValues> list = rows.get(mimeType);
        return list == null ? new ArrayList<>() : list;
    }

    private static int intValue(ContentValues values, String key) {
        Integer value = values.getAsInteger(key);
        return value == null ? -1 : value;
    }

    private static String custom(ContentValues values, String labelKey) {
        String label = values.getAsString(labelKey);
        return TextUtils.isEmpty(label) ? null : "X-" + label;
    }

    /** Adds PREF for a primary row. */
    private static String types(String typeNames, ContentValues values) {
        boolean primary = intValue(values, Data.IS_PRIMARY) > 0;
        if (!primary) {
            return typeNames;
        }
        return typeNames == null ? "PREF" : typeNames + ";PREF";
    }

    private static String phoneTypes(ContentValues values) {
        switch (intValue(values, Phone.TYPE)) {
            case Phone.TYPE_HOME:
                return "HOME";
            case Phone.TYPE_MOBILE:
                return "CELL";
            case Phone.TYPE_WORK:
                return "WORK";
            case Phone.TYPE_FAX_WORK:
                return "WORK;FAX";
            case Phone.TYPE_FAX_HOME:
                return "HOME;FAX";
            case Phone.TYPE_PAGER:
                return "PAGER";
            case Phone.TYPE_WORK_MOBILE:
                return "WORK;CELL";
            case Phone.TYPE_CAR:
                return "CAR";
            case Phone.TYPE_ISDN:
                return "ISDN";
            case Phone.TYPE_MMS:
                return "MSG";
            case Phone.TYPE_CUSTOM:
                String label = custom(values, Phone.LABEL);
                return label != null ? label : "VOICE";
            default:
                return "VOICE";
        }
    }

    private static String imProperty(int protocol) {
        for (String name : new String[] {"X-AIM", "X-MSN", "X-YAHOO", "X-SKYPE-USERNAME", "X-GOOGLE-TALK",
                "X-QQ", "X-ICQ", "X-JABBER", "X-NETMEETING"}) {
            if (VCardEntry.imProtocol(name) == protocol) {
                return name;
            }
        }
        return null;
    }

    /**
     * One property line. Types go in as 2.1 bare parameters or 3.0 TYPE parameters; in 2.1 a value
     * with non-ASCII text or line breaks is written as UTF-8 quoted-printable.
     */
    private void appendLine(StringBuilder sb, String name, String typeNames, String... values) {
        boolean empty = true;
        for (String value : values) {
            empty &= TextUtils.isEmpty(value);
        }
        if (empty && !"N".equals(name) && !"FN".equals(name)) {
            return;
        }
        StringBuilder value = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                value.append(';');
            }
            value.append(escape(values[i] == null ? "" : values[i]));
        }
        sb.append(name);
        if (typeNames != null) {
            for (String type : typeNames.split(";")) {
                sb.append(';').append(isV21() ? type : "TYPE=" + type);
            }
        }
        String text = value.toString();
        if (isV21() && needsQuotedPrintable(text)) {
            sb.append(";CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:").append(quotedPrintable(text));
        } else {
            sb.append(':').append(text);
        }
        sb.append(CRLF);
    }

    private String escape(String value) {
        StringBuilder sb = new StringBuilder();
        for (char c : value.toCharArray()) {
            if (c == ';' || c == '\\' || (!isV21() && c == ',')) {
                sb.append('\\').append(c);
            } else if (!isV21() && c == '\n') {
                sb.append("\\n");
            } else if (!isV21() && c == '\r') {
                continue;
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private static boolean needsQuotedPrintable(String text) {
        for (char c : text.toCharArray()) {
            if (c > 126 || c == '\r' || c == '\n') {
                return true;
            }
        }
        return false;
    }

    private static String quotedPrintable(String text) {
        StringBuilder sb = new StringBuilder();
        for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
            int c = b & 0xff;
            if (c >= 33 && c <= 126 && c != '=') {
                sb.append((char) c);
            } else {
                sb.append('=').append(String.format("%02X", c));
            }
        }
        return sb.toString();
    }

    private byte[] photoBytes(ContentValues values) {
        Long fileId = values.getAsLong(Photo.PHOTO_FILE_ID);
        if (mNeedBigPhoto && fileId != null && fileId > 0) {
            try (InputStream in = mContentResolver.openInputStream(
                    ContentUris.withAppendedId(ContactsContract.DisplayPhoto.CONTENT_URI, fileId))) {
                if (in != null) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                    return out.toByteArray();
                }
            } catch (Exception e) {
                Log.w(TAG, "full-size photo unreadable, the thumbnail is used: " + e);
            }
        }
        return values.getAsByteArray(Photo.PHOTO);
    }

    private void appendPhoto(StringBuilder sb, byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return;
        }
        String format = "JPEG";
        if (bytes.length > 3 && (bytes[0] & 0xff) == 0x89 && bytes[1] == 'P' && bytes[2] == 'N') {
            format = "PNG";
        } else if (bytes.length > 3 && bytes[0] == 'G' && bytes[1] == 'I' && bytes[2] == 'F') {
            format = "GIF";
        }
        sb.append(isV21() ? "PHOTO;ENCODING=BASE64;" + format : "PHOTO;ENCODING=b;TYPE=" + format).append(':');
        String data = Base64.encodeToString(bytes, Base64.NO_WRAP);
        for (int i = 0; i < data.length(); i += 72) {
            if (i > 0) {
                sb.append(CRLF).append(' ');
            }
            sb.append(data, i, Math.min(data.length(), i + 72));
        }
        sb.append(CRLF);
        if (isV21()) {
            sb.append(CRLF);
        }
    }
}
