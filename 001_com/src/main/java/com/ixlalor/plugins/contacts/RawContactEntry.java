/*
 * Holds the data of one existing raw contact read back from the contacts provider, using the same
 * element types the vCard library uses, so DeduplicationHelper can compare it against an imported
 * VCardEntry. The add methods are fed one provider row at a time. Each list is created on its
 * first add, so a getter returns null for a kind that had no rows, while the name object always
 * exists and is filled in place.
 */
package com.ixlalor.plugins.contacts;

import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.android.vcard.VCardEntry;

import java.util.ArrayList;
import java.util.List;

public class RawContactEntry extends VCardEntry {
    /**
     * The vCard type passed to the superclass constructor, kept so that addPostalAddress can build
     * PostalData with the same type.
     */
    public final int vCardType;
    /**
     * Provider id of this raw contact. The reader sets it after construction, and it is returned
     * when this entry turns out to be the duplicate.
     */
    public long rawContactId;
    public List<EmailData> emails;
    public List<ImData> imAddresses;
    public List<NicknameData> nicknames;
    public List<NoteData> notes;
    public List<OrganizationData> organizations;
    public List<PhoneData> phones;
    public List<PhotoData> photos;
    public List<PostalData> postalAddresses;
    /**
     * Created with the entry and never replaced, so getStructuredName never returns null; name
     * rows write into it directly.
     */
    public final NameData structuredName = new NameData();
    public List<WebsiteData> websites;
    /**
     * Only one date is kept, because each addEvent replaces it.
     */
    public BirthdayData eventDate;
    public List<SipData> sipAddresses;
    public RawContactEntry(int vType) {
        super(vType);
        vCardType = vType;
    }
    public void addEmail(
            final int type,final String data, final String label, final boolean isPrimary) {
        if (emails == null) {
            emails = new ArrayList<EmailData>();
        }
        emails.add(new EmailData(data, type, label, isPrimary));
    }
    public void addIm(
            final int protocolType, final String label, final String data, final int typeType,
            final boolean isPrimary) {
        if (imAddresses == null) {
            imAddresses = new ArrayList<ImData>();
        }
        imAddresses.add(new ImData(protocolType, label, data, typeType, isPrimary));
    }
    public void addNickname(final String nick) {
        if (nicknames == null) {
            nicknames = new ArrayList<NicknameData>();
        }
        nicknames.add(new NicknameData(nick));
    }
    public void addNote(final String note) {
        if (notes == null) {
            notes = new ArrayList<NoteData>(1);
        }
        notes.add(new NoteData(note));
    }
    public void addOrganization(
            final String company, final String department, final String title,
            final String phoneticName, final int typeType, final boolean isPrimary) {
        if (organizations == null) {
            organizations = new ArrayList<OrganizationData>();
        }
        organizations.add(new OrganizationData(company, department, title,
                phoneticName, typeType, isPrimary));
    }
    /**
     * data must not be null, since it is trimmed before anything else. The trimmed number goes
     * through PhoneNumberUtils.normalizeNumber, which keeps dial characters such as digits and a
     * leading plus and drops separators. If that leaves nothing, the trimmed original is stored
     * instead. For example, " 555-1234 " is stored as "5551234".
     */
    public void addPhone(
            final int type, final String data, final String label,final boolean isPrimary) {
        if (phones == null) {
            phones = new ArrayList<PhoneData>();
        }
        String normalizedNumber = null;
        normalizedNumber = PhoneNumberUtils.normalizeNumber(data.trim());
        final String phoneNumber = !TextUtils.isEmpty(normalizedNumber) ? normalizedNumber : data.trim();
        final PhoneData phoneData = new PhoneData(phoneNumber, type, label, isPrimary);
        phones.add(phoneData);
    }
    public void addPhoto(
            final String format, final byte[] photoBytes, final boolean isPrimary) {
        if (photos == null) {
            photos = new ArrayList<PhotoData>(1);
        }
        final PhotoData data = new PhotoData(format, photoBytes, isPrimary);
        photos.add(data);
    }
    /**
     * list holds the address parts in the order PostalData.constructPostalData expects, and the
     * entry's vCard type is passed through with them.
     */
    public void addPostalAddress(final int type,
                                 final List<String> list, final String label, final boolean isPrimary) {
        if (postalAddresses == null) {
            postalAddresses = new ArrayList<PostalData>(0);
        }
        postalAddresses.add(PostalData.constructPostalData(list,
                type, label, isPrimary, vCardType));
    }
    public void addSipAddress(final String data, final int type, final String label,
                              final boolean isPrimary) {
        if (sipAddresses == null) {
            sipAddresses = new ArrayList<SipData>();
        }
        sipAddresses.add(new SipData(data, type, label, isPrimary));
    }
    public void addWebsite(final String data) {
        if (websites == null) {
            websites = new ArrayList<WebsiteData>(1);
        }
        websites.add(new WebsiteData(data));
    }
    /**
     * Returns the date from the last addEvent call, or null if there was none.
     */
    public String getEventDate() {
        return (eventDate != null) ? eventDate.getBirthday() : null;
    }

    /**
     * This and the other list getters return the live list, or null when no row of that kind was
     * added; containsAllItems treats null like an empty list.
     */
    public final List<EmailData> getEmails() {
        return emails;
    }

    public final List<ImData> getIms() {
        return imAddresses;
    }

    public NameData getStructuredName() {
        return structuredName;
    }

    public final List<NicknameData> getNicknames() {
        return nicknames;
    }

    public final List<NoteData> getNotes() {
        return notes;
    }

    public final List<OrganizationData> getOrganizations() {
        return organizations;
    }
    public final List<PhoneData> getPhones() {
        return phones;
    }

    public final List<PhotoData> getPhotos() {
        return photos;
    }

    public final List<PostalData> getPostalAddresses() {
        return postalAddresses;
    }

    public final List<WebsiteData> getWebsites() {
        return websites;
    }

    public long getRawContactId() {
        return rawContactId;
    }

    /**
     * Wraps the date string in BirthdayData whatever kind of event it came from, and replaces any
     * earlier date.
     */
    public void addEvent(String eventData) {
        this.eventDate = new BirthdayData(eventData);
    }

    public void setRawContactId(long rawContactId) {
        this.rawContactId = rawContactId;
    }
}
