// Stands in for the platform vCard library's VCardEntry (com.android.vcard, which no registry
// serves): one contact built from parsed vCard properties, with the data kinds the contacts
// provider stores, and the insert operations that write it to the provider.
package com.android.vcard;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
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
import android.provider.ContactsContract.RawContacts;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Builds one contact from parsed vCard properties and turns it into contacts-provider insert
 * operations: addProperty sorts each property into a name field or a per-kind list, getDisplayName
 * or consolidateFields derives the display name, and constructInsertOperations emits one
 * raw-contact insert followed by one data-row insert per non-empty element. This stub covers fewer
 * properties than the library's VCardEntry, which also keeps phonetic names, anniversaries and
 * Android custom rows.
 */
public class VCardEntry {
    private final int mVCardType;
    private final Account mAccount;
    private boolean mNormalizePhoneNumber;

    private final NameData mNameData = new NameData();
    private List<PhoneData> mPhoneList;
    private List<EmailData> mEmailList;
    private List<PostalData> mPostalList;
    private List<OrganizationData> mOrganizationList;
    private List<ImData> mImList;
    private List<PhotoData> mPhotoList;
    private List<WebsiteData> mWebsiteList;
    private List<SipData> mSipList;
    private List<NicknameData> mNicknameList;
    private List<NoteData> mNoteList;
    private BirthdayData mBirthday;
    private final List<VCardEntry> mChildren = new ArrayList<>();

    public VCardEntry() {
        this(VCardConfig.VCARD_TYPE_V21_GENERIC);
    }

    public VCardEntry(int vcardType) {
        this(vcardType, null);
    }

    public VCardEntry(int vcardType, Account account) {
        mVCardType = vcardType;
        mAccount = account;
    }

    /** One data row of a contact. */
    public interface EntryElement {
        void constructInsertOperation(List<ContentProviderOperation> operationList, int backReferenceIndex);

        boolean isEmpty();
    }

    private static ContentProviderOperation.Builder insertData(int backReferenceIndex, String mimeType) {
        return ContentProviderOperation.newInsert(Data.CONTENT_URI)
                .withValueBackReference(Data.RAW_CONTACT_ID, backReferenceIndex)
                .withValue(Data.MIMETYPE, mimeType);
    }

    /** The structured name; displayName is filled when the entry is consolidated. */
    public static class NameData implements EntryElement {
        private String mFamily;
        private String mGiven;
        private String mMiddle;
        private String mPrefix;
        private String mSuffix;
        private String mFormatted;
        public String displayName;

        public String getFamily() {
            return mFamily;
        }

        public String getGiven() {
            return mGiven;
        }

        public String getMiddle() {
            return mMiddle;
        }

        public String getPrefix() {
            return mPrefix;
        }

        public String getSuffix() {
            return mSuffix;
        }

        public String getFormatted() {
            return mFormatted;
        }

        public void setFamily(String family) {
            mFamily = family;
        }

        public void setGiven(String given) {
            mGiven = given;
        }

        public void setMiddle(String middle) {
            mMiddle = middle;
        }

        public void setPrefix(String prefix) {
            mPrefix = prefix;
        }

        public void setSuffix(String suffix) {
            mSuffix = suffix;
        }

        @Override
        public boolean isEmpty() {
            return TextUtils.isEmpty(mFamily) && TextUtils.isEmpty(mGiven) && TextUtils.isEmpty(mMiddle)
                    && TextUtils.isEmpty(mPrefix) && TextUtils.isEmpty(mSuffix) && TextUtils.isEmpty(mFormatted);
        }

        @Override
        public void constructInsertOperation(List<ContentProviderOperation> operationList, int backReferenceIndex) {
            ContentProviderOperation.Builder builder = insertData(backReferenceIndex, StructuredName.CONTENT_ITEM_TYPE);
            builder.withValue(StructuredName.FAMILY_NAME, mFamily);
            builder.withValue(StructuredName.GIVEN_NAME, mGiven);
            builder.withValue(StructuredName.MIDDLE_NAME, mMiddle);
            builder.withValue(StructuredName.PREFIX, mPrefix);
            builder.withValue(StructuredName.SUFFIX, mSuffix);
            builder.withValue(StructuredName.DISPLAY_NAME, displayName);
            operationList.add(builder.build());
        }
    }

    public static class PhoneData implements EntryElement {
        private final String mNumber;
        private final int mType;
        private final String mLabel;
        private final boolean mIsPrimary;

        public PhoneData(String data, int type, String label, boolean isPrimary) {
            mNumber = data;
            mType = type;
            mLabel = label;
            mIsPrimary = isPrimary;
        }

        public String getNumber() {
            return mNumber;
        }

        public int getType() {
            return mType;
        }

        public String getLabel() {
            return mLabel;
        }

        public boolean isPrimary() {
            return mIsPrimary;
        }

        @Override
        public boolean isEmpty() {
            return TextUtils.isEmpty(mNumber);
        }

        @Override
        public void constructInsertOperation(List<ContentProviderOperation> operationList, int backReferenceIndex) {
            ContentProviderOperation.Builder builder = insertData(backReferenceIndex, Phone.CONTENT_ITEM_TYPE);
            builder.withValue(Phone.TYPE, mType);
            if (mType == Phone.TYPE_CUSTOM) {
                builder.withValue(Phone.LABEL, mLabel);
            }
            builder.withValue(Phone.NUMBER, mNumber);
            if (mIsPrimary) {
                builder.withValue(Data.IS_PRIMARY, 1);
            }
            operationList.add(builder.build());
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof PhoneData)) {
                return false;
            }
            PhoneData other = (PhoneData) obj;
            return mType == other.mType && TextUtils.equals(mNumber, other.mNumber)
                    && TextUtils.equals(mLabel, other.mLabel) && mIsPrimary == other.mIsPrimary;
        }

        @Override
        public int hashCode() {
            return Objects.hash(mType, mNumber, mLabel, mIsPrimary);
        }
    }

    public static class EmailData implements EntryElement {
        private final String mAddress;
        private final int mType;
        private final String mLabel;
        private final boolean mIsPrimary;

        public EmailData(String data, int type, String label, boolean isPrimary) {
            mAddress = data;
            mType = type;
            mLabel = label;
            mIsPrimary = isPrimary;
        }

        public String getAddress() {
            return mAddress;
        }

        public int getType() {
            return mType;
        }

        public String getLabel() {
            return mLabel;
        }

        public boolean isPrimary() {
            return mIsPrimary;
        }

        @Override
        public boolean isEmpty() {
            return TextUtils.isEmpty(mAddress);
        }

        @Override
        public void constructInsertOperation(List<ContentProviderOperation> operationList, int backReferenceIndex) {
            ContentProviderOperation.Builder builder = insertData(backReferenceIndex, Email.CONTENT_ITEM_TYPE);
            builder.withValue(Email.TYPE, mType);
            if (mType == Email.TYPE_CUSTOM) {
                builder.withValue(Email.LABEL, mLabel);
            }
            builder.withValue(Email.DATA, mAddress);
            if (mIsPrimary) {
                builder.withValue(Data.IS_PRIMARY, 1);
            }
            operationList.add(builder.build());
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof EmailData)) {
                return false;
            }
            EmailData other = (EmailData) obj;
            return mType == other.mType && TextUtils.equals(mAddress, other.mAddress)
                    && TextUtils.equals(mLabel, other.mLabel) && mIsPrimary == other.mIsPrimary;
        }

        @Override
        public int hashCode() {
            return Objects.hash(mType, mAddress, mLabel, mIsPrimary);
        }
    }

    /** A postal address; the seven fields are those of the vCard ADR value, in its order. */
    public static class PostalData implements EntryElement {
        private final String mPobox;
        private final String mExtendedAddress;
        private final String mStreet;
        private final String mLocalty;
        private final String mRegion;
        private final String mPostalCode;
        private final String mCountry;
        private final int mType;
        private final String mLabel;
        private final boolean mIsPrimary;

        public PostalData(String pobox, String extendedAddress, String street, String localty, String region,
                String postalCode, String country, int type, String label, boolean isPrimary, int vcardType) {
            mPobox = pobox;
            mExtendedAddress = extendedAddress;
            mStreet = street;
            mLocalty = localty;
            mRegion = region;
            mPostalCode = postalCode;
            mCountry = country;
            mType = type;
            mLabel = label;
            mIsPrimary = isPrimary;
        }

        /** Missing trailing fields of a short list stay null. */
        public static PostalData constructPostalData(List<String> propValueList, int type, String label,
                boolean isPrimary, int vcardType) {
            String[] dataArray = new String[7];
            int size = propValueList == null ? 0 : Math.min(propValueList.size(), 7);
            for (int i = 0; i < size; i++) {
                dataArray[i] = propValueList.get(i);
            }
            return new PostalData(dataArray[0], dataArray[1], dataArray[2], dataArray[3], dataArray[4],
                    dataArray[5], dataArray[6], type, label, isPrimary, vcardType);
        }

        public String getPobox() {
            return mPobox;
        }

        public String getStreet() {
            return mStreet;
        }

        public String getLocalty() {
            return mLocalty;
        }

        public String getRegion() {
            return mRegion;
        }

        public String getPostalCode() {
            return mPostalCode;
        }

        public String getCountry() {
            return mCountry;
        }

        public int getType() {
            return mType;
        }

        public String getLabel() {
            return mLabel;
        }

        public boolean isPrimary() {
            return mIsPrimary;
        }

        @Override
        public boolean isEmpty() {
            return TextUtils.isEmpty(mPobox) && TextUtils.isEmpty(mExtendedAddress) && TextUtils.isEmpty(mStreet)
                    && TextUtils.isEmpty(mLocalty) && TextUtils.isEmpty(mRegion)
                    && TextUtils.isEmpty(mPostalCode) && TextUtils.isEmpty(mCountry);
        }

        @Override
        public void constructInsertOperation(List<ContentProviderOperation> operationList, int backReferenceIndex) {
            ContentProviderOperation.Builder builder = insertData(backReferenceIndex, StructuredPostal.CONTENT_ITEM_TYPE);
            builder.withValue(StructuredPostal.TYPE, mType);
            if (mType == StructuredPostal.TYPE_CUSTOM) {
                builder.withValue(StructuredPostal.LABEL, mLabel);
            }
            // The provider keeps the extended address together with the street.
            String street = TextUtils.isEmpty(mExtendedAddress) ? mStreet
                    : TextUtils.isEmpty(mStreet) ? mExtendedAddress : mStreet + " " + mExtendedAddress;
            builder.withValue(StructuredPostal.POBOX, mPobox);
            builder.withValue(StructuredPostal.STREET, street);
            builder.withValue(StructuredPostal.CITY, mLocalty);
            builder.withValue(StructuredPostal.REGION, mRegion);
            builder.withValue(StructuredPostal.POSTCODE, mPostalCode);
            builder.withValue(StructuredPostal.COUNTRY, mCountry);
            if (mIsPrimary) {
                builder.withValue(Data.IS_PRIMARY, 1);
            }
            operationList.add(builder.build());
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof PostalData)) {
                return false;
            }
            PostalData other = (PostalData) obj;
            return mType == other.mType && TextUtils.equals(mLabel, other.mLabel)
                    && mIsPrimary == other.mIsPrimary && TextUtils.equals(mPobox, other.mPobox)
                    && TextUtils.equals(mExtendedAddress, other.mExtendedAddress)
                    && TextUtils.equals(mStreet, other.mStreet) && TextUtils.equals(mLocalty, other.mLocalty)
                    && TextUtils.equals(mRegion, other.mRegion) && TextUtils.equals(mPostalCode, other.mPostalCode)
                    && TextUtils.equals(mCountry, other.mCountry);
        }

        @Override
        public int hashCode() {
            return Objects.hash(mType, mLabel, mIsPrimary, mPobox, mExtendedAddress, mStreet, mLocalty, mRegion,
                    mPostalCode, mCountry);
        }
    }

    public static class OrganizationData implements EntryElement {
        private String mOrganizationName;
        private String mDepartmentName;
        private String mTitle;
        private final String mPhoneticName;
        private final int mType;
        private final boolean mIsPrimary;

        public OrganizationData(String organizationName, String departmentName, String titleName,
                String phoneticName, int type, boolean isPrimary) {
            mOrganizationName = organizationName;
            mDepartmentName = departmentName;
            mTitle = titleName;
            mPhoneticName = phoneticName;
            mType = type;
            mIsPrimary = isPrimary;
        }

        public String getOrganizationName() {
            return mOrganizationName;
        }

        public String getDepartmentName() {
            return mDepartmentName;
        }

        public String getTitle() {
            return mTitle;
        }

        public int getType() {
            return mType;
        }

        public boolean isPrimary() {
            return mIsPrimary;
        }

        @Override
        public boolean isEmpty() {
            return TextUtils.isEmpty(mOrganizationName) && TextUtils.isEmpty(mDepartmentName)
                    && TextUtils.isEmpty(mTitle) && TextUtils.isEmpty(mPhoneticName);
        }

        @Override
        public void constructInsertOperation(List<ContentProviderOperation> operationList, int backReferenceIndex) {
            ContentProviderOperation.Builder builder = insertData(backReferenceIndex, Organization.CONTENT_ITEM_TYPE);
            builder.withValue(Organization.TYPE, mType);
            builder.withValue(Organization.COMPANY, mOrganizationName);
            builder.withValue(Organization.DEPARTMENT, mDepartmentName);
            builder.withValue(Organization.TITLE, mTitle);
            builder.withValue(Organization.PHONETIC_NAME, mPhoneticName);
            if (mIsPrimary) {
                builder.withValue(Data.IS_PRIMARY, 1);
            }
            operationList.add(builder.build());
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof OrganizationData)) {
                return false;
            }
            OrganizationData other = (OrganizationData) obj;
            return mType == other.mType && TextUtils.equals(mOrganizationName, other.mOrganizationName)
                    && TextUtils.equals(mDepartmentName, other.mDepartmentName)
                    && TextUtils.equals(mTitle, other.mTitle) && mIsPrimary == other.mIsPrimary;
        }

        @Override
        public int hashCode() {
            return Objects.hash(mType, mOrganizationName, mDepartmentName, mTitle, mIsPrimary);
        }
    }

    public static class ImData implements EntryElement {
        private final int mProtocol;
        private final String mCustomProtocol;
        private final String mAddress;
        private final int mType;
        private final boolean mIsPrimary;

        public ImData(int protocol, String customProtocol, String address, int type, boolean isPrimary) {
            mProtocol = protocol;
            mCustomProtocol = customProtocol;
            mAddress = address;
            mType = type;
            mIsPrimary = isPrimary;
        }

        public int getProtocol() {
            return mProtocol;
        }

        public String getAddress() {
            return mAddress;
        }

        @Override
        public boolean isEmpty() {
            return TextUtils.isEmpty(mAddress);
        }

        @Override
        public void constructInsertOperation(List<ContentProviderOperation> operationList, int backReferenceIndex) {
            ContentProviderOperation.Builder builder = insertData(backReferenceIndex, Im.CONTENT_ITEM_TYPE);
            builder.withValue(Im.TYPE, mType);
            builder.withValue(Im.PROTOCOL, mProtocol);
            builder.withValue(Im.DATA, mAddress);
            if (mProtocol == Im.PROTOCOL_CUSTOM) {
                builder.withValue(Im.CUSTOM_PROTOCOL, mCustomProtocol);
            }
            if (mIsPrimary) {
                builder.withValue(Data.IS_PRIMARY, 1);
            }
            operationList.add(builder.build());
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof ImData)) {
                return false;
            }
            ImData other = (ImData) obj;
            return mType == other.mType && mProtocol == other.mProtocol
                    && TextUtils.equals(mCustomProtocol, other.mCustomProtocol)
                    && TextUtils.equals(mAddress, other.mAddress) && mIsPrimary == other.mIsPrimary;
        }

        @Override
        public int hashCode() {
            return Objects.hash(mType, mProtocol, mCustomProtocol, mAddress, mIsPrimary);
        }
    }

    public static class PhotoData implements EntryElement {
        private final String mFormat;
        private final byte[] mBytes;
        private final boolean mIsPrimary;

        public PhotoData(String format, byte[] photoBytes, boolean isPrimary) {
            mFormat = format;
            mBytes = photoBytes;
            mIsPrimary = isPrimary;
        }

        public String getFormat() {
            return mFormat;
        }

        public byte[] getBytes() {
            return mBytes;
        }

        @Override
        public boolean isEmpty() {
            return mBytes == null || mBytes.length == 0;
        }

        @Override
        public void constructInsertOperation(List<ContentProviderOperation> operationList, int backReferenceIndex) {
            ContentProviderOperation.Builder builder = insertData(backReferenceIndex, Photo.CONTENT_ITEM_TYPE);
            builder.withValue(Photo.PHOTO, mBytes);
            if (mIsPrimary) {
                builder.withValue(Data.IS_PRIMARY, 1);
            }
            operationList.add(builder.build());
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof PhotoData)) {
                return false;
            }
            PhotoData other = (PhotoData) obj;
            return TextUtils.equals(mFormat, other.mFormat) && java.util.Arrays.equals(mBytes, other.mBytes)
                    && mIsPrimary == other.mIsPrimary;
        }

        @Override
        public int hashCode() {
            return Objects.hash(mFormat, java.util.Arrays.hashCode(mBytes), mIsPrimary);
        }
    }

    /** Holds one text value of a single-column kind (nickname, note, website, birthday). */
    private abstract static class TextData implements EntryElement {
        protected final String mText;
        private final String mMimeType;
        private final String mColumn;

        TextData(String text, String mimeType, String column) {
            mText = text;
            mMimeType = mimeType;
            mColumn = column;
        }

        @Override
        public boolean isEmpty() {
            return TextUtils.isEmpty(mText);
        }

        @Override
        public void constructInsertOperation(List<ContentProviderOperation> operationList, int backReferenceIndex) {
            ContentProviderOperation.Builder builder = insertData(backReferenceIndex, mMimeType);
            builder.withValue(mColumn, mText);
            addExtraValues(builder);
            operationList.add(builder.build());
        }

        void addExtraValues(ContentProviderOperation.Builder builder) {
        }

        @Override
        public boolean equals(Object obj) {
            return obj != null && obj.getClass() == getClass() && TextUtils.equals(mText, ((TextData) obj).mText);
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(mText);
        }
    }

    public static class NicknameData extends TextData {
        public NicknameData(String nickName) {
            // Only the Nickname.NAME column is written here, whereas the library's NicknameData
            // also sets Nickname.TYPE to TYPE_DEFAULT.
            super(nickName, Nickname.CONTENT_ITEM_TYPE, Nickname.NAME);
        }

        public String getNickname() {
            return mText;
        }
    }

    public static class NoteData extends TextData {
        public NoteData(String note) {
            super(note, Note.CONTENT_ITEM_TYPE, Note.NOTE);
        }

        public String getNote() {
            return mText;
        }
    }

    public static class WebsiteData extends TextData {
        public WebsiteData(String website) {
            // Only the Website.URL column is written here, whereas the library's WebsiteData also
            // sets Website.TYPE to TYPE_HOMEPAGE, because a vCard URL carries no type.
            super(website, Website.CONTENT_ITEM_TYPE, Website.URL);
        }

        public String getWebsite() {
            return mText;
        }
    }

    public static class BirthdayData extends TextData {
        public BirthdayData(String birthday) {
            super(birthday, Event.CONTENT_ITEM_TYPE, Event.START_DATE);
        }

        public String getBirthday() {
            return mText;
        }

        @Override
        void addExtraValues(ContentProviderOperation.Builder builder) {
            builder.withValue(Event.TYPE, Event.TYPE_BIRTHDAY);
        }
    }

    public static class SipData implements EntryElement {
        private final String mAddress;
        private final int mType;
        private final String mLabel;
        private final boolean mIsPrimary;

        /** A leading "sip:" is dropped; the provider stores the bare address. */
        public SipData(String rawSip, int type, String label, boolean isPrimary) {
            mAddress = rawSip != null && rawSip.toLowerCase().startsWith("sip:") ? rawSip.substring(4) : rawSip;
            mType = type;
            mLabel = label;
            mIsPrimary = isPrimary;
        }

        public String getAddress() {
            return mAddress;
        }

        @Override
        public boolean isEmpty() {
            return TextUtils.isEmpty(mAddress);
        }

        @Override
        public void constructInsertOperation(List<ContentProviderOperation> operationList, int backReferenceIndex) {
            ContentProviderOperation.Builder builder = insertData(backReferenceIndex, SipAddress.CONTENT_ITEM_TYPE);
            builder.withValue(SipAddress.SIP_ADDRESS, mAddress);
            builder.withValue(SipAddress.TYPE, mType);
            if (mType == SipAddress.TYPE_CUSTOM) {
                builder.withValue(SipAddress.LABEL, mLabel);
            }
            if (mIsPrimary) {
                builder.withValue(Data.IS_PRIMARY, 1);
            }
            operationList.add(builder.build());
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof SipData)) {
                return false;
            }
            SipData other = (SipData) obj;
            return mType == other.mType && TextUtils.equals(mAddress, other.mAddress)
                    && TextUtils.equals(mLabel, other.mLabel) && mIsPrimary == other.mIsPrimary;
        }

        @Override
        public int hashCode() {
            return Objects.hash(mType, mAddress, mLabel, mIsPrimary);
        }
    }

    void setNormalizePhoneNumber(boolean normalize) {
        mNormalizePhoneNumber = normalize;
    }

    void addChild(VCardEntry child) {
        mChildren.add(child);
    }

    private static <T> List<T> add(List<T> list, T element) {
        List<T> result = list == null ? new ArrayList<>() : list;
        result.add(element);
        return result;
    }

    /** Adds what one parsed property says about the contact; unknown properties are ignored. */
    public void addProperty(VCardProperty property) {
        String name = property.getName();
        List<String> values = property.getValueList();
        String value = values == null || values.isEmpty() ? "" : joinValues(values, ";");
        Collection<String> typeCollection = property.getParameters("TYPE");
        List<String> types = new ArrayList<>();
        if (typeCollection != null) {
            for (String type : typeCollection) {
                types.add(type.toUpperCase());
            }
        }
        boolean isPrimary = types.remove("PREF");
        switch (name) {
            case "FN":
                mNameData.mFormatted = value;
                break;
            case "N":
                mNameData.mFamily = valueAt(values, 0);
                mNameData.mGiven = valueAt(values, 1);
                mNameData.mMiddle = valueAt(values, 2);
                mNameData.mPrefix = valueAt(values, 3);
                mNameData.mSuffix = valueAt(values, 4);
                break;
            case "NICKNAME":
                mNicknameList = add(mNicknameList, new NicknameData(value));
                break;
            case "TEL": {
                String number = value.startsWith("tel:") ? value.substring(4) : value;
                // Unless the type asks to keep numbers as written, only dialable characters are kept.
                if (mNormalizePhoneNumber || !VCardConfig.refrainPhoneNumberFormatting(mVCardType)) {
                    String normalized = PhoneNumberUtils.normalizeNumber(number);
                    number = TextUtils.isEmpty(normalized) ? number : normalized;
                }
                String label = customLabel(types);
                int type = label != null ? Phone.TYPE_CUSTOM : phoneType(types);
                mPhoneList = add(mPhoneList, new PhoneData(number, type, label, isPrimary));
                break;
            }
            case "EMAIL": {
                String label = customLabel(types);
                int type = label != null ? Email.TYPE_CUSTOM
                        : types.contains("HOME") ? Email.TYPE_HOME
                        : types.contains("WORK") ? Email.TYPE_WORK
                        : types.contains("CELL") ? Email.TYPE_MOBILE : Email.TYPE_OTHER;
                mEmailList = add(mEmailList, new EmailData(value, type, label, isPrimary));
                break;
            }
            case "ADR": {
                String label = customLabel(types);
                int type = label != null ? StructuredPostal.TYPE_CUSTOM
                        : types.contains("HOME") ? StructuredPostal.TYPE_HOME
                        : types.contains("WORK") ? StructuredPostal.TYPE_WORK : StructuredPostal.TYPE_OTHER;
                mPostalList = add(mPostalList, PostalData.constructPostalData(values, type, label, isPrimary,
                        mVCardType));
                break;
            }
            case "ORG": {
                String department = values.size() > 1 ? joinValues(values.subList(1, values.size()), " ") : null;
                mOrganizationList = add(mOrganizationList, new OrganizationData(valueAt(values, 0), department,
                        null, null, Organization.TYPE_WORK, isPrimary));
                break;
            }
            case "TITLE":
                // This stub checks only the last organization for an empty title. The library
                // walks the organization list in order and gives the title to the first
                // organization with no title. When none is free, the library adds a title-only
                // organization that is not primary, while this stub passes the property's PREF
                // flag.
                if (mOrganizationList != null && mOrganizationList.get(mOrganizationList.size() - 1).mTitle == null) {
                    mOrganizationList.get(mOrganizationList.size() - 1).mTitle = value;
                } else {
                    mOrganizationList = add(mOrganizationList, new OrganizationData(null, null, value, null,
                            Organization.TYPE_WORK, isPrimary));
                }
                break;
            case "PHOTO":
            case "LOGO":
                if (property.getByteValue() != null) {
                    String format = types.isEmpty() ? null : types.get(0);
                    mPhotoList = add(mPhotoList, new PhotoData(format, property.getByteValue(), isPrimary));
                }
                break;
            case "NOTE":
                mNoteList = add(mNoteList, new NoteData(value));
                break;
            case "URL":
                mWebsiteList = add(mWebsiteList, new WebsiteData(value));
                break;
            case "BDAY":
                mBirthday = new BirthdayData(value);
                break;
            case "X-SIP":
                mSipList = add(mSipList, new SipData(value, types.contains("HOME") ? SipAddress.TYPE_HOME
                        : types.contains("WORK") ? SipAddress.TYPE_WORK : SipAddress.TYPE_OTHER, null, isPrimary));
                break;
            default:
                int protocol = imProtocol(name);
                if (protocol != Integer.MIN_VALUE) {
                    int type = types.contains("HOME") ? Im.TYPE_HOME
                            : types.contains("WORK") ? Im.TYPE_WORK : Im.TYPE_OTHER;
                    mImList = add(mImList, new ImData(protocol, null, value, type, isPrimary));
                }
                break;
        }
    }

    private static String valueAt(List<String> values, int index) {
        return values != null && values.size() > index && !values.get(index).isEmpty() ? values.get(index) : null;
    }

    private static String joinValues(List<String> values, String separator) {
        List<String> parts = new ArrayList<>();
        for (String value : values) {
            if (!TextUtils.isEmpty(value)) {
                parts.add(value);
            }
        }
        return TextUtils.join(separator, parts);
    }

    /** An "X-" type names a custom label, as the composer writes it. */
    private static String customLabel(List<String> types) {
        for (String type : types) {
            if (type.startsWith("X-") && type.length() > 2) {
                return type.substring(2);
            }
        }
        return null;
    }

    private static int phoneType(List<String> types) {
        boolean fax = types.contains("FAX");
        if (fax) {
            return types.contains("HOME") ? Phone.TYPE_FAX_HOME : Phone.TYPE_FAX_WORK;
        }
        if (types.contains("CELL")) {
            return types.contains("WORK") ? Phone.TYPE_WORK_MOBILE : Phone.TYPE_MOBILE;
        }
        if (types.contains("PAGER")) {
            return Phone.TYPE_PAGER;
        }
        if (types.contains("HOME")) {
            return Phone.TYPE_HOME;
        }
        if (types.contains("WORK")) {
            return Phone.TYPE_WORK;
        }
        if (types.contains("CAR")) {
            return Phone.TYPE_CAR;
        }
        if (types.contains("ISDN")) {
            return Phone.TYPE_ISDN;
        }
        if (types.contains("MSG")) {
            return Phone.TYPE_MMS;
        }
        return types.contains("VOICE") && types.size() == 1 ? Phone.TYPE_OTHER
                : types.isEmpty() ? Phone.TYPE_HOME : Phone.TYPE_OTHER;
    }

    static int imProtocol(String propertyName) {
        switch (propertyName) {
            case "X-AIM":
                return Im.PROTOCOL_AIM;
            case "X-MSN":
                return Im.PROTOCOL_MSN;
            case "X-YAHOO":
                return Im.PROTOCOL_YAHOO;
            case "X-SKYPE-USERNAME":
                return Im.PROTOCOL_SKYPE;
            case "X-GOOGLE-TALK":
                return Im.PROTOCOL_GOOGLE_TALK;
            case "X-QQ":
                return Im.PROTOCOL_QQ;
            case "X-ICQ":
                return Im.PROTOCOL_ICQ;
            case "X-JABBER":
                return Im.PROTOCOL_JABBER;
            case "X-NETMEETING":
                return Im.PROTOCOL_NETMEETING;
            default:
                return Integer.MIN_VALUE;
        }
    }

    /** Fixes the display name once all properties are in. */
    public void consolidateFields() {
        mNameData.displayName = constructDisplayName();
    }

    /**
     * The fallback order here is: formatted name, then prefix, given, middle, family and suffix
     * joined by single spaces, then the first nickname, first email, first phone and first
     * organization name. The library's VCardEntry orders the name parts according to the vCard
     * type and tries phonetic names. It has no nickname step, and it tries the first postal
     * address before the organization.
     */
    private String constructDisplayName() {
        if (!TextUtils.isEmpty(mNameData.mFormatted)) {
            return mNameData.mFormatted;
        }
        List<String> parts = new ArrayList<>();
        for (String part : new String[] {mNameData.mPrefix, mNameData.mGiven, mNameData.mMiddle,
                mNameData.mFamily, mNameData.mSuffix}) {
            if (!TextUtils.isEmpty(part)) {
                parts.add(part);
            }
        }
        if (!parts.isEmpty()) {
            return TextUtils.join(" ", parts);
        }
        if (mNicknameList != null && !mNicknameList.get(0).isEmpty()) {
            return mNicknameList.get(0).mText;
        }
        if (mEmailList != null) {
            return mEmailList.get(0).mAddress;
        }
        if (mPhoneList != null) {
            return mPhoneList.get(0).mNumber;
        }
        if (mOrganizationList != null && !TextUtils.isEmpty(mOrganizationList.get(0).mOrganizationName)) {
            return mOrganizationList.get(0).mOrganizationName;
        }
        return "";
    }

    public String getDisplayName() {
        if (mNameData.displayName == null) {
            mNameData.displayName = constructDisplayName();
        }
        return mNameData.displayName;
    }

    public final NameData getNameData() {
        return mNameData;
    }

    public final List<PhoneData> getPhoneList() {
        return mPhoneList;
    }

    public final List<EmailData> getEmailList() {
        return mEmailList;
    }

    public final List<PostalData> getPostalList() {
        return mPostalList;
    }

    public final List<OrganizationData> getOrganizationList() {
        return mOrganizationList;
    }

    public final List<ImData> getImList() {
        return mImList;
    }

    public final List<PhotoData> getPhotoList() {
        return mPhotoList;
    }

    public final List<WebsiteData> getWebsiteList() {
        return mWebsiteList;
    }

    public final List<NicknameData> getNickNameList() {
        return mNicknameList;
    }

    public List<NoteData> getNotes() {
        return mNoteList;
    }

    public final List<SipData> getSipList() {
        return mSipList;
    }

    public final String getBirthday() {
        return mBirthday != null ? mBirthday.getBirthday() : null;
    }

    public final List<VCardEntry> getChildlen() {
        return Collections.unmodifiableList(mChildren);
    }

    public Account getAccount() {
        return mAccount;
    }

    private List<List<? extends EntryElement>> elementLists() {
        List<List<? extends EntryElement>> lists = new ArrayList<>();
        lists.add(Collections.singletonList(mNameData));
        for (List<? extends EntryElement> list : java.util.Arrays.asList(mPhoneList, mEmailList, mPostalList,
                mOrganizationList, mImList, mPhotoList, mWebsiteList, mSipList, mNicknameList, mNoteList)) {
            if (list != null) {
                lists.add(list);
            }
        }
        if (mBirthday != null) {
            lists.add(Collections.singletonList(mBirthday));
        }
        return lists;
    }

    /**
     * Appends the operations that insert this entry as one raw contact of the entry's account,
     * with one data row per non-empty element, and returns the list.
     */
    public ArrayList<ContentProviderOperation> constructInsertOperations(ContentResolver resolver,
            ArrayList<ContentProviderOperation> operationList) {
        if (operationList == null) {
            operationList = new ArrayList<>();
        }
        if (isIgnorable()) {
            return operationList;
        }
        int backReferenceIndex = operationList.size();
        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(RawContacts.CONTENT_URI);
        if (mAccount != null) {
            builder.withValue(RawContacts.ACCOUNT_NAME, mAccount.name);
            builder.withValue(RawContacts.ACCOUNT_TYPE, mAccount.type);
        } else {
            builder.withValue(RawContacts.ACCOUNT_NAME, null);
            builder.withValue(RawContacts.ACCOUNT_TYPE, null);
        }
        operationList.add(builder.build());
        getDisplayName();
        for (List<? extends EntryElement> list : elementLists()) {
            for (EntryElement element : list) {
                if (!element.isEmpty()) {
                    element.constructInsertOperation(operationList, backReferenceIndex);
                }
            }
        }
        return operationList;
    }

    /** An entry with no data at all is not inserted. */
    public boolean isIgnorable() {
        for (List<? extends EntryElement> list : elementLists()) {
            for (EntryElement element : list) {
                if (!element.isEmpty()) {
                    return false;
                }
            }
        }
        return true;
    }
}
