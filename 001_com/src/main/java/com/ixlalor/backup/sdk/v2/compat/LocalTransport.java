/*
 * Stores backup data in local storage for the compat agents by implementing AgentHelper.
 * onInitBackup picks a fresh timestamped folder under MobileBackup/Data once per instance, and
 * onInitRestore points mParentPath at an existing backup. getTargetDirInfo then builds each
 * agent's folder from mParentPath and the name getModulePathByType returns for the agent's type.
 * mParentPath is the state these calls share, so one of the two init methods must run before
 * getTargetDirInfo or getBackupPath. The prepare, perform and end hooks do no work and return
 * fixed results.
 */
package com.ixlalor.backup.sdk.v2.compat;

import android.content.Context;

import lib.backup.sdk.agent.AgentHelper;
import lib.backup.sdk.agent.BackupAgent;
import vendor.backup.core.agent.ProgressListener;
import com.oplus.backuprestore.common.utils.FileUtils;
import com.oplus.backuprestore.common.utils.Logger;

import com.ixlalor.backup.sdk.v2.common.utils.Log;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LocalTransport implements AgentHelper {
    public static final String CMCC_FEARURE = "oneplus.cmcc.test";
    public static final int MEDIA_DATA = 4;
    public static final String NAME = "local_transport";
    public static final int PERSONAL_DATA = 2;
    public static final String SELECT_ALL_PACKAGE = "type_app_select_all_package";
    public static final int SYSTEM_DATA = 1;
    public static final String TAG = "LocalTransport";
    /**
     * Agent type codes; getModulePathByType maps most of them to folder names.
     * BRPluginProxyCompatV1 and DataSizeUtils test the same raw numbers, for example 16 for
     * TYPE_APP.
     */
    public static final int TYPE_ACCOUNT = 336;
    public static final int TYPE_APP = 16;
    public static final int TYPE_BROWSER = 304;
    public static final int TYPE_CALENDAR = 8;
    public static final int TYPE_CALLRECORD = 272;
    public static final int TYPE_CLOCK = 288;
    public static final int TYPE_CLOUDNOTE = 400;
    public static final int TYPE_CONTACT = 1;
    public static final int TYPE_CONTACTS_BLACKLIST = 592;
    public static final int TYPE_FILE = 560;
    public static final int TYPE_FILE_FOLDER = 576;
    public static final int TYPE_INVALID = 0;
    public static final int TYPE_LAUNCHER = 352;
    public static final int TYPE_MESSAGE = 64;
    public static final int TYPE_MMS = 4;
    public static final int TYPE_MUSIC = 128;
    public static final int TYPE_NOTEBOOK = 256;
    public static final int TYPE_NUMBER_SETTINGS = 640;
    public static final int TYPE_ONEPLUS_GESTURE = 656;
    public static final int TYPE_ONEPLUS_USERCENTER = 624;
    public static final int TYPE_PICTURE = 32;
    public static final int TYPE_SAFE = 528;
    public static final int TYPE_SIM_SETTINGS = 608;
    public static final int TYPE_SMS = 2;
    public static final int TYPE_SYSTEM_SETTING = 384;
    public static final int TYPE_THEME = 368;
    public static final int TYPE_USERCENTER = 544;
    public static final int TYPE_WEATHER = 320;
    public static final int USER_APPLICATION = 3;
    public static boolean sIsCmcc;
    public static boolean sIsCmccInit;
    public Context mContext;
    /**
     * Root folder of the current backup or restore; null until onInitBackup or onInitRestore sets
     * it, and getTargetDirInfo prefixes agent paths with it.
     */
    public String mParentPath;

    public LocalTransport(Context context) {
        mContext = context;
    }

    // Removes the app's .conf file and drops the App folder once no .conf file is left
    private void deleteAppFolder(File file) {
        // The App folder is looked up beside the file's parent folder: for a file at X/Sms/a,
        // appPath is X/App and the conf file is X/App/a.conf.
        String appPath = file.getParentFile().getParent() + File.separator + "App";
        File confFile = new File(appPath, file.getName() + ".conf");
        if (confFile.exists()) {
            confFile.delete();
        }
        File[] files = new File(appPath).listFiles();
        // A missing or already empty App folder is left alone; a folder with entries is removed
        // only when none of them ends in .conf.
        if (files != null && files.length > 0) {
            boolean hasConf = false;
            for (File child : files) {
                if (child.getName().endsWith(".conf")) {
                    hasConf = true;
                    break;
                }
            }
            if (!hasConf) {
                SDCardUtils.delFolder(appPath);
            }
        }
    }

    /**
     * Deletes depth first, emptying each directory before deleting it, because File.delete removes
     * a directory only when it has no entries. Each call catches and prints its own exceptions, so
     * one failing entry does not stop its siblings.
     */
    private void deleteFolder(File file) {
        try {
            if (file.exists()) {
                if (file.isDirectory()) {
                    File[] files = file.listFiles();
                    if (files != null) {
                        for (int i = 0; i < files.length; i++) {
                            deleteFolder(files[i]);
                        }
                    }
                }
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onInitBackup() {
        // The folder is chosen only once per instance; later calls reuse mParentPath, including a
        // value set by onInitRestore.
        if (mParentPath == null) {
            String path = com.ixlalor.backuprestore.utils.SDCardUtils.getInternalBackupPath(mContext) + File.separator
                    + "MobileBackup";
            Log.d(TAG, "onInitBackup: path:" + path);
            if (path != null) {
                // The .nomedia file makes the Android media scanner skip the MobileBackup folder.
                // The directory is ensured first so that createNewFile has a parent.
                File file = new File(path + File.separator + ".nomedia");
                if (!file.exists()) {
                    FileUtils.ensureDirectory(new File(path));
                    try {
                        Logger.d(TAG, ".nomedia create success " + file.createNewFile());
                    } catch (IOException e) {
                        Logger.d(TAG, ".nomedia create failed " + e);
                    }
                } else {
                    Logger.d(TAG, ".nomedia exist");
                }
                String dataPath = path + File.separator + ModulePath.FOLDER_DATA;
                int loop = 0;
                // Moves the timestamp forward one second at a time until the folder is missing or empty
                while (true) {
                    int randomCount = loop + 1;
                    // Example: if the folder for HHmmss 101500 already holds files, loop 1 tries
                    // 101501, then 101502, so a folder with files in it is never chosen.
                    mParentPath = dataPath + File.separator + new SimpleDateFormat("yyyy-MM-dd-HHmmss").format(new Date(System.currentTimeMillis() + ((long) (loop * 1000)))).toString();
                    File backupFile = new File(mParentPath);
                    File[] files = null;
                    if (backupFile.exists()) {
                        files = backupFile.listFiles();
                    }
                    // An existing but empty folder is accepted as well as a missing one; the
                    // folder itself is not created here.
                    if (files == null || files.length <= 0) {
                        break;
                    }
                    loop = randomCount;
                }
            }
        }
        Log.d(TAG, "onInitBackup: " + mParentPath);
        return true;
    }

    @Override
    public boolean prepareBackup(BackupAgent agent) {
        return true;
    }

    public boolean performBackup(BackupAgent agent) {
        return true;
    }

    @Override
    public ProgressListener getTargetDirInfo(BackupAgent agent) {
        ProgressListener info = new ProgressListener();
        // Examples with mParentPath P: a top-level type 2 agent gets P/Sms, a non-top-level type
        // 272 agent whose parent type is 1 gets P/Contact/CallRecord, and a type 16 agent gets P
        // itself. A type with no folder name puts the text null into the path through string
        // concatenation.
        info.path = mParentPath + File.separator + getModulePathByType(agent.getAgentInfo().type);
        if (16 != agent.getAgentInfo().type) {
            if (agent.hasParent() && !agent.isTopLevel()) {
                info.path = mParentPath + File.separator + getModulePathByType(agent.getParentType()) + File.separator + getModulePathByType(agent.getAgentInfo().type);
            }
        } else {
            info.path = mParentPath;
        }
        Log.d(TAG, "getTargetDirInfo: " + info.path);
        return info;
    }

    public boolean prepareRestore(BackupAgent agent) {
        return true;
    }

    public boolean performRestore(BackupAgent agent) {
        return true;
    }

    @Override
    public boolean onInitRestore(String path) {
        // The given path is taken as is, without checking that it exists, so getTargetDirInfo
        // resolves agent folders under that existing backup.
        mParentPath = path;
        Log.d(TAG, "onInitRestore: " + mParentPath);
        return true;
    }

    public boolean onEndBackup() {
        return true;
    }

    public boolean onEndRestore() {
        return false;
    }

    public String getTranportName() {
        return NAME;
    }

    @Override
    public String getBackupPath() {
        return mParentPath;
    }

    /**
     * Folder and file names used in the backup tree: getModulePathByType returns the FOLDER_
     * values, and onInitBackup uses FOLDER_DATA. The inner class holds nothing but compile-time
     * constants.
     */
    public class ModulePath {
        public static final String BROWSER_XML = "browser_backup.xml";
        public static final String CALLRECORD_XML = "callrecord_backup.xml";
        public static final String CLOCK_XML = "clock_backup.xml";
        public static final String FILE_EXT_APP = ".apk";
        public static final String FILE_EXT_PDU = ".pdu";
        public static final String FOLDER_APP = "App";
        public static final String FOLDER_BROWSER = "Browser";
        public static final String FOLDER_CALENDAR = "Calendar";
        public static final String FOLDER_CALLRECORD = "CallRecord";
        public static final String FOLDER_CLOCK = "Clock";
        public static final String FOLDER_CLOUDNOTE = "CloudNote";
        public static final String FOLDER_CONTACT = "Contact";
        public static final String FOLDER_CONTACTS_BLACKLIST = "ContactBlacklist";
        public static final String FOLDER_DATA = "Data";
        public static final String FOLDER_LAYOUT = "Layout";
        public static final String FOLDER_MMS = "Mms";
        public static final String FOLDER_MUSIC = "Music";
        public static final String FOLDER_NOTEBOOK = "Notebook";
        public static final String FOLDER_NUMBER_SETTING = "NumberRecognition";
        public static final String FOLDER_ONEPLUS_GESTURE = "OnePlusGesture";
        public static final String FOLDER_ONEPLUS_USERCENTER = "UserCenter";
        public static final String FOLDER_PICTURE = "Picture";
        public static final String FOLDER_SAFE = "Safe";
        public static final String FOLDER_SETTING = "Setting";
        public static final String FOLDER_SIM_SETTING = "SimSettings";
        public static final String FOLDER_SMS = "Sms";
        public static final String FOLDER_THEME = "Theme";
        public static final String FOLDER_USERCENTER = "UserCenter";
        public static final String FOLDER_WEATHER = "Weather";
        public static final String MAIL_XML = "mail_backup.xml";
        public static final String MMS_XML = "mms_backup.xml";
        public static final String MUSICZIP = "music.zip";
        public static final String NAME_CALENDAR = "calendar.vcs";
        public static final String NAME_CONTACT = "contact.vcf";
        public static final String PICTUREZIP = "picture.zip";
        public static final String SETTINGS_XML = "settings.xml";
        public static final String SMS_VMSG = "sms.vmsg";
        public static final String WEATHER_XML = "weather_backup.xml";
    }

    /**
     * Returns the folder name for a type code, or null for codes without one, such as 64, 336, 560
     * and 576. 544 and 624 share UserCenter, and 352 and 368 return literals equal to
     * FOLDER_LAYOUT and FOLDER_THEME.
     */
    public static String getModulePathByType(int type) {
        switch (type) {
            case 1:
                return ModulePath.FOLDER_CONTACT;
            case 2:
                return ModulePath.FOLDER_SMS;
            case 4:
                return ModulePath.FOLDER_MMS;
            case 8:
                return ModulePath.FOLDER_CALENDAR;
            case 16:
                return ModulePath.FOLDER_APP;
            case 32:
                return ModulePath.FOLDER_PICTURE;
            case 128:
                return ModulePath.FOLDER_MUSIC;
            case TYPE_NOTEBOOK /* 256 */:
                return ModulePath.FOLDER_NOTEBOOK;
            case TYPE_CALLRECORD /* 272 */:
                return ModulePath.FOLDER_CALLRECORD;
            case TYPE_CLOCK /* 288 */:
                return ModulePath.FOLDER_CLOCK;
            case TYPE_BROWSER /* 304 */:
                return ModulePath.FOLDER_BROWSER;
            case TYPE_WEATHER /* 320 */:
                return ModulePath.FOLDER_WEATHER;
            case TYPE_LAUNCHER /* 352 */:
                return "Layout";
            case 368:
                return "Theme";
            case TYPE_SYSTEM_SETTING /* 384 */:
                return ModulePath.FOLDER_SETTING;
            case 400:
                return ModulePath.FOLDER_CLOUDNOTE;
            case 528:
                return ModulePath.FOLDER_SAFE;
            case TYPE_ONEPLUS_USERCENTER /* 624 */:
            case 544:
                return ModulePath.FOLDER_USERCENTER;
            case TYPE_CONTACTS_BLACKLIST /* 592 */:
                return ModulePath.FOLDER_CONTACTS_BLACKLIST;
            case TYPE_SIM_SETTINGS /* 608 */:
                return ModulePath.FOLDER_SIM_SETTING;
            case TYPE_NUMBER_SETTINGS /* 640 */:
                return ModulePath.FOLDER_NUMBER_SETTING;
            case TYPE_ONEPLUS_GESTURE /* 656 */:
                return ModulePath.FOLDER_ONEPLUS_GESTURE;
            default:
                return null;
        }
    }
}
