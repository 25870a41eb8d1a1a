/*
 * Decides whether an imported vCard contact already exists on the device. It first narrows the
 * candidates to local raw contacts with the same display name, then compares their content field
 * by field. existSameRawContact is the entry point: on first use it fills sameNameIdsMap from the
 * contacts provider through loadSameNameIndex, then looks up the imported name to get an SQL id
 * list. findExistingRawContactId loads every raw contact in that list through
 * getAllSameNameEntries, which rebuilds each one as a RawContactEntry by feeding cursor rows to
 * fillEntryData. isSameContent then compares each rebuilt entry against the import, and the first
 * match counts as a duplicate.
 */
package com.ixlalor.plugins.contacts;

import static com.oplus.backuprestore.common.extension.CursorExtensions.getBytes;
import static com.oplus.backuprestore.common.extension.CursorExtensions.getInt;
import static com.oplus.backuprestore.common.extension.CursorExtensions.getString;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.provider.ContactsContract.RawContactsEntity;
import android.text.TextUtils;

import com.android.vcard.VCardEntry;
import com.oplus.backuprestore.common.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @Description 通过两步来，一步是姓名的比较，另外一步是内容的比较
 */
public class DeduplicationHelper {
    public static final String TAG = "DeduplicationHelper";

    /**
     * Zero length that isBlankString treats as blank.
     */
    public static final int DEFAULT_VALUE = 0;

    /**
     * Supplies the ContentResolver for the provider queries in existSameRawContact and
     * findExistingRawContactId.
     */
    public Context context;

    //存储联系人姓名以及他们的Id,相同姓名的id以(xxx,xxx,xxx,0)的形式存储
    public HashMap<String, String> sameNameIdsMap;

    public DeduplicationHelper(Context context) {
        this.context = context;
    }

    /**
     * Column order matters here. getAllSameNameEntries reads the raw contact id from column 0 and
     * the MIME type through MIMETYPE_INDEX, so inserting a column before MIMETYPE means changing
     * that index.
     */
    public static final String[] PROJECTION = {
        Contacts._ID,
        Data.CONTACT_ID,
        RawContacts.DELETED,
        Contacts.STARRED,
        RawContacts.RAW_CONTACT_IS_USER_PROFILE,
        RawContacts.ACCOUNT_NAME,
        RawContacts.ACCOUNT_TYPE,
        RawContacts.DATA_SET,
        RawContacts.ACCOUNT_TYPE_AND_DATA_SET,
        RawContacts.DIRTY,
        RawContacts.SOURCE_ID,
        RawContacts.VERSION,
        RawContactsEntity.DATA_ID,
        Data.DATA1,
        Data.DATA2,
        Data.DATA3,
        Data.DATA4,
        Data.DATA5,
        Data.DATA6,
        Data.DATA7,
        Data.DATA8,
        Data.DATA9,
        Data.DATA10,
        Data.DATA11,
        Data.DATA12,
        Data.DATA13,
        Data.DATA14,
        Data.DATA15,
        Data.DATA_VERSION,
        Data.IS_PRIMARY,
        Data.IS_SUPER_PRIMARY,
        Data.MIMETYPE,
        Data.RES_PACKAGE,
        Data.SYNC1,
        Data.SYNC2,
        Data.SYNC3,
        Data.SYNC4
    };
    // position of the mimetype column in PROJECTION
    public static final int MIMETYPE_INDEX = 31;

    /**
     * Copies one provider data row, whose kind is given by mime, into rawContactEntry. The cursor
     * must already be positioned on that row, and columns are read by name through the cursor
     * helpers. vCardEntry is the contact being imported and only supplies a photo format and an
     * organization type. A null rawContactEntry is logged and ignored.
     */
    public final void fillEntryData(final VCardEntry vCardEntry, final String mime,
                               RawContactEntry rawContactEntry, final Cursor cursor) {
        if (rawContactEntry == null) {
            LogUtils.i(TAG, "addData, vCardEntry is null");
            return;
        }
        // Name rows overwrite the entry's single NameData, so if a raw contact has several name
        // rows only the last one read remains. The suffix is stored but isSameName does not
        // compare it.
        if (StructuredName.CONTENT_ITEM_TYPE.equals(mime)) {
            final VCardEntry.NameData nameData = rawContactEntry.getStructuredName();
            nameData.displayName = getString(cursor, StructuredName.DISPLAY_NAME);
            nameData.setFamily(getString(cursor, StructuredName.FAMILY_NAME));
            nameData.setMiddle(getString(cursor, StructuredName.MIDDLE_NAME));
            nameData.setGiven(getString(cursor, StructuredName.GIVEN_NAME));
            nameData.setPrefix(getString(cursor, StructuredName.PREFIX));
            nameData.setSuffix(getString(cursor, StructuredName.SUFFIX));
        } else {
            if (CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mime)) {
                // Each IS_PRIMARY column becomes a boolean: 0 gives false and any other value
                // gives true.
                rawContactEntry.addPhone(getInt(cursor, CommonDataKinds.Phone.TYPE), getString(cursor, CommonDataKinds.Phone.NUMBER),
                        getString(cursor, CommonDataKinds.Phone.LABEL), getInt(cursor, CommonDataKinds.Phone.IS_PRIMARY) == 0 ? false : true);
            } else if (CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(mime)) {
                rawContactEntry.addEmail(getInt(cursor, CommonDataKinds.Email.TYPE), getString(cursor, CommonDataKinds.Email.DATA),
                        getString(cursor, CommonDataKinds.Email.LABEL), getInt(cursor, CommonDataKinds.Email.IS_PRIMARY) == 0 ? false : true);
            } else if (CommonDataKinds.Photo.CONTENT_ITEM_TYPE.equals(mime)) {
                final String photoType;
                // The photo format comes from the imported contact's first photo when it has one,
                // otherwise "JPEG"; the provider row itself supplies only the bytes.
                final List<VCardEntry.PhotoData> photoList = vCardEntry.getPhotoList();
                final boolean isPrimary;
                if (photoList != null && !photoList.isEmpty()) {
                    final VCardEntry.PhotoData firstData = photoList.get(0);
                    photoType = firstData.getFormat();
                } else {
                    photoType = "JPEG";
                }
                byte[] photoBytes = getBytes(cursor, CommonDataKinds.Photo.PHOTO);

                isPrimary = getInt(cursor, CommonDataKinds.Photo.IS_PRIMARY) == 0 ? false : true;
                rawContactEntry.addPhoto(photoType, photoBytes, isPrimary);
            } else if (CommonDataKinds.Organization.CONTENT_ITEM_TYPE.equals(mime)) {
                int orgType = getInt(cursor, CommonDataKinds.Organization.TYPE);
                // When the imported contact has organizations, the type of its first one replaces
                // the type read from this row, so every local organization of a candidate carries
                // that same type.
                List<VCardEntry.OrganizationData> dataList = vCardEntry.getOrganizationList();
                if (dataList != null && !dataList.isEmpty()) {
                    final VCardEntry.OrganizationData firstData = dataList.get(0);
                    orgType = firstData.getType();
                }
                rawContactEntry.addOrganization(getString(cursor, CommonDataKinds.Organization.COMPANY),
                        getString(cursor, CommonDataKinds.Organization.DEPARTMENT),
                        getString(cursor, CommonDataKinds.Organization.TITLE),
                        getString(cursor, CommonDataKinds.Organization.PHONETIC_NAME),
                        orgType,
                        getInt(cursor, CommonDataKinds.Organization.IS_PRIMARY) == 0 ? false : true);
            } else if (CommonDataKinds.Im.CONTENT_ITEM_TYPE.equals(mime)) {
                rawContactEntry.addIm(getInt(cursor, CommonDataKinds.Im.PROTOCOL),
                        getString(cursor, CommonDataKinds.Im.CUSTOM_PROTOCOL), getString(cursor, CommonDataKinds.Im.DATA),
                        getInt(cursor, CommonDataKinds.Im.TYPE),
                        getInt(cursor, CommonDataKinds.Im.IS_PRIMARY) == 0 ? false : true);
            } else if (CommonDataKinds.Nickname.CONTENT_ITEM_TYPE.equals(mime)) {
                rawContactEntry.addNickname(getString(cursor, CommonDataKinds.Nickname.NAME));
            } else if (CommonDataKinds.Note.CONTENT_ITEM_TYPE.equals(mime)) {
                rawContactEntry.addNote(getString(cursor, CommonDataKinds.Note.NOTE));
            } else if (StructuredPostal.CONTENT_ITEM_TYPE.equals(mime)) {
                // Only POBOX through COUNTRY are read; the row's formatted address and
                // neighborhood columns are not used.
                int postalType = getInt(cursor, CommonDataKinds.StructuredPostal.TYPE);
                final String label = getString(cursor, CommonDataKinds.StructuredPostal.LABEL);
                final boolean isPrimary = getInt(cursor, CommonDataKinds.StructuredPostal.IS_PRIMARY) == 0 ? false : true;
                final String poBox = getString(cursor, CommonDataKinds.StructuredPostal.POBOX);
                final String street = getString(cursor, CommonDataKinds.StructuredPostal.STREET);
                final String city = getString(cursor, CommonDataKinds.StructuredPostal.CITY);
                final String region = getString(cursor, CommonDataKinds.StructuredPostal.REGION);
                final String postCode = getString(cursor, CommonDataKinds.StructuredPostal.POSTCODE);
                final String country = getString(cursor, CommonDataKinds.StructuredPostal.COUNTRY);
                // Seven slots in the order PostalData.constructPostalData expects. The empty second slot holds the
                // extended-address position, which the provider row does not supply here.
                List<String> address = new ArrayList<String>();
                address.add(poBox);
                address.add("");
                address.add(street);
                address.add(city);
                address.add(region);
                address.add(postCode);
                address.add(country);
                rawContactEntry.addPostalAddress(postalType,
                        address, label, isPrimary);
            } else if (CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE.equals(mime)) {

            } else if (CommonDataKinds.Website.CONTENT_ITEM_TYPE.equals(mime)) {
                rawContactEntry.addWebsite(getString(cursor, CommonDataKinds.Website.URL));
            } else if (CommonDataKinds.Event.CONTENT_ITEM_TYPE.equals(mime)) {
                // Each event row replaces the previous date in the entry, whatever the event type;
                // isSameContent later compares that single date with the imported birthday.
                rawContactEntry.addEvent(getString(cursor, CommonDataKinds.Event.START_DATE));
            } else if (CommonDataKinds.Relation.CONTENT_ITEM_TYPE.equals(mime)) {

            } else if (CommonDataKinds.SipAddress.CONTENT_ITEM_TYPE.equals(mime)) {
                rawContactEntry.addSipAddress(getString(cursor, CommonDataKinds.SipAddress.SIP_ADDRESS),
                        getInt(cursor, CommonDataKinds.SipAddress.TYPE),
                        getString(cursor, CommonDataKinds.SipAddress.LABEL),
                        getInt(cursor, CommonDataKinds.SipAddress.IS_PRIMARY) == 0 ? false : true);
            }
        }

    }

    /**
     * Returns true when some local raw contact has the same display name as vCardEntry and also
     * passes isSameContent. A blank or null imported name is looked up under the empty key, so it
     * is compared against raw contacts that have no usable name. If the device has no raw
     * contacts, the index stays empty and is queried again on the next call.
     */
    public boolean existSameRawContact(VCardEntry vCardEntry) {
        if (sameNameIdsMap == null) {
            sameNameIdsMap = new HashMap<>();
        }
        if (sameNameIdsMap.isEmpty()) {
            ContentResolver resolver = context.getContentResolver();
            loadSameNameIndex(resolver);
        }
        // An index that is still empty after loading means there is nothing to compare against.
        if (sameNameIdsMap.isEmpty()) {
            return false;
        }
        String importName = vCardEntry.getDisplayName();
        // contacts without a usable name are indexed under the empty key
        if (isBlankString(importName)) {
            importName = "";
        }
        // A name missing from the index means no local contact shares it, so the content
        // comparison is skipped entirely.
        String queryIdsString = sameNameIdsMap.get(importName);
        if (queryIdsString == null) {
            return false;
        }
        long existId = findExistingRawContactId(vCardEntry, queryIdsString);
        LogUtils.i(TAG, "existSameRawContact existId == " + existId);
        return -1 != existId;
    }

    /**
     * Builds sameNameIdsMap in two passes. Name rows of non-deleted raw contacts come back sorted
     * by data1, the display name, so equal names are adjacent and each run of them becomes one
     * entry. For example, sorted names Ann, Ann, Bob with ids 5, 9, 3 give "Ann" -> "(5,9,0)" and
     * "Bob" -> "(3,0)". Raw contact ids never seen with a non-blank name are then stored under the
     * empty key, for example "(12,14)".
     */
    public final void loadSameNameIndex(ContentResolver resolver) {
        // Starts as every non-deleted raw contact id; ids that have a non-blank name are removed
        // below, which leaves only the unnamed ones.
        ArrayList<Long> emptyIds = queryAllRawContactIds(resolver);
        String[] projection = new String[]{
                RawContacts._ID, CommonDataKinds.StructuredName.DISPLAY_NAME
        };
        Cursor c = resolver.query(RawContactsEntity.CONTENT_URI, projection,
                "deleted=0 AND mimetype='vnd.android.cursor.item/name'", null, "data1");
        try {

            if (c != null && c.getCount() > 0) {
                ArrayList<String> names = new ArrayList<>();
                ArrayList<Long> ids = new ArrayList<>();
                long id;
                String name;
                while (c.moveToNext()) {
                    name = c.getString(1);
                    // Blank names are skipped, so their raw contacts stay in emptyIds and end up
                    // under the empty key.
                    if (isBlankString(name)) {
                        continue;
                    }
                    id = c.getLong(0);
                    names.add(name);
                    ids.add(id);
                    // id is a long, so the remove(int) overload does not apply; the value is boxed
                    // to Long and remove(Object) drops the matching id rather than an index.
                    emptyIds.remove(id);
                }
                if (!names.isEmpty()) {
                    int nameCount = names.size();
                    StringBuilder querySb = new StringBuilder();
                    String lastName = names.get(0);
                    querySb.append("(");
                    for (int i = 0; i < nameCount; i++) {
                        name = names.get(i);
                        id = ids.get(i);
                        // Still inside the same run of equal names, so only the id and a comma are
                        // appended.
                        if (name.equals(lastName)) {
                            querySb.append(id).append(",");
                            continue;
                        }
                        // The name has changed. The closing 0 turns the trailing comma into a
                        // valid IN list, the finished list is stored under the previous name, and
                        // a new list starts with the current id.
                        querySb.append("0)");
                        sameNameIdsMap.put(lastName, querySb.toString());
                        querySb.setLength(0);
                        querySb.append("(").append(id).append(",");
                        lastName = name;
                    }
                    // The last run is never stored inside the loop, so it is closed and stored
                    // here.
                    if (querySb.toString().endsWith(",")) {
                        querySb.append("0)");
                        sameNameIdsMap.put(lastName, querySb.toString());
                    }
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        // Unnamed raw contacts get a plain comma-separated list with no 0: the first id is
        // written, then each further id is prefixed with a comma.
        if (emptyIds.size() > 0) {
            StringBuilder querySb = new StringBuilder();
            querySb.append("(").append(emptyIds.get(0));
            for (int i = 1; i < emptyIds.size(); i++) {
                querySb.append(",").append(emptyIds.get(i));
            }
            querySb.append(")");
            // use empty string as key, this key is impossible in normal contacts data
            sameNameIdsMap.put("", querySb.toString());
        }
    }

    /**
     * Returns the ids of all raw contacts not marked deleted, in provider order. The list is empty
     * when the query yields no rows or a null cursor.
     */
    public final ArrayList<Long> queryAllRawContactIds(ContentResolver resolver) {
        ArrayList<Long> ids = new ArrayList<>();
        Cursor c = null;
        try {
            c = resolver.query(RawContacts.CONTENT_URI, new String[]{
                    RawContacts._ID}, "deleted=0", null, null);
            if (c != null) {
                while (c.moveToNext()) {
                    ids.add(c.getLong(0));
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return ids;
    }

    /**
     * Returns the raw contact id of the first candidate in idsString whose content matches
     * importContact under isSameContent. Returns -1 when none matches or none could be loaded.
     */
    public final long findExistingRawContactId(VCardEntry importContact, String idsString) {
        ContentResolver resolver = context.getContentResolver();
        ArrayList<RawContactEntry> contactList = getAllSameNameEntries(importContact, resolver, idsString);
        if (contactList == null || contactList.isEmpty()) {
            return -1;
        }
        for (RawContactEntry existingContact : contactList) {
            if (isSameContent(importContact, existingContact)) {
                return existingContact.getRawContactId();
            }
        }
        return -1;
    }

    /**
     * Loads every raw contact in idsString, an IN list such as "(5,9,0)", and rebuilds each one as
     * a RawContactEntry from its data rows. Rows are ordered by raw contact id, so all rows of one
     * contact are consecutive. Any exception, including one from a null cursor, is logged and the
     * entries built so far are returned.
     */
    public final ArrayList<RawContactEntry> getAllSameNameEntries(VCardEntry importContact, ContentResolver resolver, String idsString) {
        ArrayList<RawContactEntry> contactList = new ArrayList<>();
        Uri uri = RawContactsEntity.CONTENT_URI;
        String selection = RawContacts._ID + " IN " + idsString;
        Cursor c = null;
        try {
            c = resolver.query(uri, PROJECTION, selection, null, RawContacts._ID);
            RawContactEntry contactEntry = null;
            String mime;
            long rawContactId;
            // Starting at 0 makes the first row open a new entry, unless that row's id is 0.
            long lastRawContactId = 0;
            while (c.moveToNext()) {
                rawContactId = c.getLong(0);
                // A new id opens a new entry without reading the row. After moveToPrevious, the
                // next moveToNext returns this same row, which now equals lastRawContactId and is
                // filled into the new entry.
                if (lastRawContactId != rawContactId) {
                    contactEntry = new RawContactEntry(-1040187392);
                    contactEntry.setRawContactId(rawContactId);
                    contactList.add(contactEntry);

                    // step back so this row's data is read into the new entry
                    c.moveToPrevious();
                    lastRawContactId = rawContactId;
                    continue;
                }
                mime = c.getString(MIMETYPE_INDEX);
                // The MIME type chooses which field of contactEntry this row fills.
                fillEntryData(importContact, mime, contactEntry, c);
            }
        } catch (Exception e) {
            LogUtils.w(TAG, "getAllSameNameRawContactsEntry, exception: " + e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return contactList;
    }

    /**
     * Treats the lists as matching when both are null or empty. They fail when exactly one is
     * empty, when container is larger than list, or when some element of list equals no element of
     * container. For example, container [a, b] and list [b, a] match; container [a, b] with list
     * [a] fails on size; container [a] with list [a, a] passes. Equality is the elements' own
     * equals.
     */
    public final boolean containsAllItems(List<? extends VCardEntry.EntryElement> container, List<? extends VCardEntry.EntryElement> list) {
        if ((container == null || container.isEmpty()) && (list == null || list.isEmpty())) {
            return true;
        }
        if (container == null || container.isEmpty() || list == null || list.isEmpty()) {
            return false;
        }
        if (container.size() > list.size()) {
            return false;
        }
        boolean find = false;
        for (final VCardEntry.EntryElement element : list) {
            find = false;
            for (final VCardEntry.EntryElement element2 : container) {
                if (element2.equals(element)) {
                    find = true;
                    break;
                }
            }
            if (!find) {
                return false;
            }
        }
        return true;
    }

    /**
     * Compares display, family, given and middle names and the prefix with TextUtils.equals, where
     * two nulls count as equal. The same object on both sides matches at once.
     */
    public final boolean isSameName(VCardEntry.NameData vCardName, VCardEntry.NameData localName) {
        if (vCardName == localName) {
            return true;
        }
        String vDisplayName = vCardName.displayName;
        String vFamilyName = vCardName.getFamily();
        String vGivenName = vCardName.getGiven();
        String vMiddleName = vCardName.getMiddle();
        String vPrefix = vCardName.getPrefix();
        String lDisplayName = localName.displayName;
        String lFamilyName = localName.getFamily();
        String lGivenName = localName.getGiven();
        String lMiddleName = localName.getMiddle();
        String lPrefix = localName.getPrefix();

        if (!(TextUtils.equals(vDisplayName, lDisplayName)
                && TextUtils.equals(vFamilyName, lFamilyName)
                && TextUtils.equals(vGivenName, lGivenName)
                && TextUtils.equals(vMiddleName, lMiddleName)
                && TextUtils.equals(vPrefix, lPrefix))) {

            return false;
        }
        return true;
    }

    /**
     * True for null or for text that is empty after trimming, such as "  ".
     */
    public final boolean isBlankString(String name) {
        return name == null || name.trim().length() == DEFAULT_VALUE;
    }


    /**
     * Checks the import against one local entry in a fixed order: name, emails, phones, postal
     * addresses, websites, birthday, organizations, nicknames, notes. The first difference is
     * logged and returns false. IM addresses, photos and SIP addresses are collected by
     * fillEntryData but not compared. The birthday is compared as a string with the single event
     * date the entry keeps, and null equals null.
     */
    public final boolean isSameContent(VCardEntry vCardEntry, RawContactEntry rawContactEntry) {
        if (!isSameName(vCardEntry.getNameData(), rawContactEntry.getStructuredName())) {
            LogUtils.i(TAG, "Compare: got name changed!");
            return false;
        }
        if (!containsAllItems(vCardEntry.getEmailList(), rawContactEntry.getEmails())) {
            LogUtils.i(TAG, "Compare: got emails changed!");
            return false;
        }
        if (!containsAllItems(vCardEntry.getPhoneList(), rawContactEntry.getPhones())) {
            LogUtils.i(TAG, "Compare: got phones changed!");
            return false;
        }

        if (!containsAllItems(vCardEntry.getPostalList(), rawContactEntry.getPostalAddresses())) {
            LogUtils.i(TAG, "Compare: got postal changed!");
            return false;
        }
        if (!containsAllItems(vCardEntry.getWebsiteList(), rawContactEntry.getWebsites())) {
            LogUtils.i(TAG, "Compare: got websites changed!");
            return false;
        }
        if (!TextUtils.equals(vCardEntry.getBirthday(), rawContactEntry.getEventDate())) {
            LogUtils.i(TAG, "Compare: got events changed!");
            return false;
        }

        if (!containsAllItems(vCardEntry.getOrganizationList(), rawContactEntry.getOrganizations())) {
            LogUtils.i(TAG, "Compare: got organizations changed!");
            return false;
        }

        if (!containsAllItems(vCardEntry.getNickNameList(), rawContactEntry.getNicknames())) {
            LogUtils.i(TAG, "Compare: got nicknames changed!");
            return false;
        }

        if (!containsAllItems(vCardEntry.getNotes(), rawContactEntry.getNotes())) {
            LogUtils.i(TAG, "Compare: got notes changed!");
            return false;
        }

        return true;
    }

}
