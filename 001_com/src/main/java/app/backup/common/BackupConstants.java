/*
 * Collects the backup and restore module's shared constants in nested holder classes for request
 * codes, status codes and per-category folder and file names, followed by top-level choice
 * strings, limits, content URIs, settings keys, filesystem paths and action names. The class has
 * no methods or state, and every field is static final. Every field except the three Uri values is
 * a compile-time constant, so Java inlines it into the code that reads it, and a changed value
 * takes effect in a caller only once that caller is recompiled. The Uri fields are built when the
 * class loads, in declaration order.
 */
package app.backup.common;

import android.net.Uri;

public class BackupConstants {
    /**
     * Request codes are plain ints. requestAlias2001 and request2001 share 2001, and
     * requestAlias2031 and request2031 share 2031. A switch therefore cannot list both names of a
     * pair as separate case labels, and either name matches the same incoming value.
     */
    public static class RequestCodes {
        public static final int requestAlias2001 = 2001;
        public static final int request2001 = 2001;
        public static final int request2002 = 2002;
        public static final int request2007 = 2007;
        public static final int request2008 = 2008;
        public static final int request2011 = 2011;
        public static final int request2013 = 2013;
        public static final int request2015 = 2015;
        public static final int request2016 = 2016;
        public static final int request2017 = 2017;
        public static final int request2018 = 2018;
        public static final int request2019 = 2019;
        public static final int request2020 = 2020;
        public static final int request2021 = 2021;
        public static final int request2022 = 2022;
        public static final int request2023 = 2023;
        public static final int request2024 = 2024;
        public static final int request2025 = 2025;
        public static final int request2026 = 2026;
        public static final int request2027 = 2027;
        public static final int request2028 = 2028;
        public static final int request2029 = 2029;
        public static final int request2030 = 2030;
        public static final int requestAlias2031 = 2031;
        public static final int request2031 = 2031;
    }

    public static class StatusCodes {
        public static final int code1281 = 1281;
        public static final int code1282 = 1282;
        public static final int code1283 = 1283;
        public static final int code1284 = 1284;
    }

    /**
     * Names ending in Category are bare words with no extension, while names such as
     * contactVcfName or musicZipName spell out whole file names. apkExtension and pduExtension
     * hold only a suffix with its leading dot, so a caller supplies the base name.
     */
    public static class BackupNames {
        public static final String appCategory = "App";
        public static final String apkExtension = ".apk";
        public static final String calendarCategory = "Calendar";
        public static final String calendarVcsName = "calendar.vcs";
        public static final String contactCategory = "Contact";
        public static final String contactVcfName = "contact.vcf";
        public static final String contactBlacklistCategory = "ContactBlacklist";
        public static final String mmsCategory = "Mms";
        public static final String pduExtension = ".pdu";
        public static final String callRecordCategory = "CallRecord";
        public static final String clockCategory = "Clock";
        public static final String themeCategory = "Theme";
        public static final String settingCategory = "Setting";
        public static final String simSettingsCategory = "SimSettings";
        public static final String numberRecognitionCategory = "NumberRecognition";
        public static final String onePlusGestureCategory = "OnePlusGesture";
        public static final String layoutCategory = "Layout";
        public static final String cloudNoteCategory = "CloudNote";
        public static final String safeCategory = "Safe";
        public static final String userCenterCategory = "UserCenter";
        /**
         * Holds the same text as userCenterCategory, so comparing a stored name against either
         * constant gives the same result.
         */
        public static final String userCenterAliasCategory = "UserCenter";
        public static final String browserCategory = "Browser";
        public static final String weatherCategory = "Weather";
        public static final String smsCategory = "Sms";
        public static final String smsVmsgName = "sms.vmsg";
        public static final String mmsBackupXmlName = "mms_backup.xml";
        public static final String rcsMessageXmlName = "rcs_message.xml";
        public static final String rcsFileTransferXmlName = "rcs_file_transfer.xml";
        public static final String rcsGroupChatXmlName = "rcs_group_chat.xml";
        public static final String rcsGroupDeliveryInfoXmlName = "rcs_group_delivery_info.xml";
        public static final String nmsMessageXmlName = "nms_message.xml";
        public static final String callRecordBackupXmlName = "callrecord_backup.xml";
        public static final String clockBackupXmlName = "clock_backup.xml";
        public static final String mailBackupXmlName = "mail_backup.xml";
        public static final String browserBackupXmlName = "browser_backup.xml";
        public static final String weatherBackupXmlName = "weather_backup.xml";
        public static final String settingsXmlName = "settings.xml";
        public static final String musicCategory = "Music";
        public static final String musicZipName = "music.zip";
        public static final String pictureCategory = "Picture";
        public static final String pictureZipName = "picture.zip";
        public static final String notebookCategory = "Notebook";
        public static final String dataCategory = "Data";
    }

    public static final String choice1 = "1";
    public static final String choice2 = "2";
    public static final String choice3 = "3";
    public static final String choice4 = "4";

    public static final int flag1 = 1;

    public static final int limit10 = 10;
    public static final int limit100 = 100;
    public static final int limit20 = 20;
    public static final int limit50 = 50;

    public static final int flagAlt1 = 1;

    public static final int limitAlt50 = 50;

    /**
     * This authority string repeats the one embedded in secureDataUri, so the two must be edited
     * together or they will name different providers.
     */
    public static final String secureDataAuthority = "com.android.secure.provider.SecureData";
    public static final Uri secureDataUri = Uri.parse("content://com.android.secure.provider.SecureData");
    public static final Uri privacyProtectConfigUri = Uri.withAppendedPath(BackupConstants.secureDataUri, "privacy_protect_config");
    public static final Uri protectedAppsUri = Uri.withAppendedPath(BackupConstants.secureDataUri, "protected_apps");

    /**
     * The SMS prefix has no trailing slash, while the MMS and conversations prefixes end with one.
     * Appending an id directly therefore forms a path segment only for the latter two.
     */
    public static final String smsUriPrefix = "content://sms";
    public static final String mmsUriPrefix = "content://mms/";
    public static final String smsConversationsUriPrefix = "content://mms-sms/conversations/";
    public static final String visitorModePassword = "oneplus_vistor_mode_password";
    public static final String visitorModePasswordState = "oneplus_vistor_mode_password_state";
    public static final String visitorModeState = "oneplus_vistor_mode_state";
    public static final String visitorModePattern = "oneplus_vistor_mode_pattern";
    /**
     * Ends with a slash so that a package name can be appended to form that package's private data
     * directory; appTempDir is a tmp folder under such a directory, written out in full.
     */
    public static final String dataDirPrefix = "/data/data/";
    public static final String appTempDir = "/data/data/com.oneplusos.backuprestore/tmp";
    public static final String utf8Charset = "UTF-8";
    public static final String backupConfigDbName = "backup_config.db";
    /**
     * Compile-time concatenation gives backup_config.db-journal, the name SQLite uses for a
     * database's rollback journal file.
     */
    public static final String backupConfigDbJournalName = backupConfigDbName + "-journal";
    public static final String buglyDbPrefix = "bugly_db_";
    public static final String buglyDbJournal = buglyDbPrefix + "-journal";
    public static final String tempFileName = "tempFile.tmp";
    public static final String actionBackup = "backup";
    public static final String actionRestore = "restore";
    public static final String timingBackupAction = "timing_backup";

    public static final String filenameKey = "filename";

    public static final int batchSize = 500;

    public static final String sdSwapAction = "com.mediatek.SD_SWAP";
    public static final String sdExistKey = "SD_EXIST";
}
