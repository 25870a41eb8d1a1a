// Stands in for the platform vCard library's VCardConfig (com.android.vcard, which no registry
// serves): the vCard type bits the backup plugins pass to the composer and the parsers.
package com.android.vcard;

public class VCardConfig {
    public static final int VERSION_21 = 0;
    public static final int VERSION_30 = 1;
    public static final int VERSION_40 = 2;
    public static final int VERSION_MASK = 3;

    /** Phone numbers are written as stored, not reformatted. */
    public static final int FLAG_REFRAIN_PHONE_NUMBER_FORMATTING = 0x02000000;
    public static final int FLAG_USE_DEFACT_PROPERTY = 0x40000000;
    public static final int FLAG_USE_ANDROID_PROPERTY = 0x80000000;

    public static final int VCARD_TYPE_V21_GENERIC =
            VERSION_21 | FLAG_USE_DEFACT_PROPERTY | FLAG_USE_ANDROID_PROPERTY;
    public static final int VCARD_TYPE_V30_GENERIC =
            VERSION_30 | FLAG_USE_DEFACT_PROPERTY | FLAG_USE_ANDROID_PROPERTY;
    public static final int VCARD_TYPE_V40_GENERIC =
            VERSION_40 | FLAG_USE_DEFACT_PROPERTY | FLAG_USE_ANDROID_PROPERTY;

    public static boolean isVersion21(int vcardType) {
        return (vcardType & VERSION_MASK) == VERSION_21;
    }

    public static boolean isVersion30(int vcardType) {
        return (vcardType & VERSION_MASK) == VERSION_30;
    }

    public static boolean isVersion40(int vcardType) {
        return (vcardType & VERSION_MASK) == VERSION_40;
    }

    public static boolean refrainPhoneNumberFormatting(int vcardType) {
        return (vcardType & FLAG_REFRAIN_PHONE_NUMBER_FORMATTING) != 0;
    }

    private VCardConfig() {
    }
}
