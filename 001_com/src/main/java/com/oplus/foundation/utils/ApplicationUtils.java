package com.oplus.foundation.utils;

import android.text.TextUtils;

import com.oplus.backuprestore.R;

import java.util.Arrays;

/**
 * Data type ids of the backup/transfer lists (the plugin unique ids) and how they are grouped.
 */
public class ApplicationUtils {
    public static final int TYPE_CONTACT = 1;
    public static final int TYPE_SMS = 2;
    public static final int TYPE_MMS = 4;
    public static final int TYPE_CALENDAR = 8;
    public static final int TYPE_APP = 16;
    public static final int TYPE_PICTURE = 32;
    public static final int TYPE_MUSIC = 128;
    public static final int TYPE_FILE = 560;

    /** Shown together as the message group. */
    public static final int[] MESSAGE_TYPES = {TYPE_SMS, TYPE_MMS};

    /** Shown as the application group, one child per application. */
    public static final int[] APP_TYPES = {TYPE_APP};

    /** Settings-like data, shown together as the system data group. */
    private static final int[] SYSTEM_DATA_TYPES = {288, 304, 320, 336, 352, 368, 384, 608, 640, 656};

    private static final int WEIGHT_APP = 10;
    private static final int WEIGHT_MEDIA = 2;
    private static final int WEIGHT_DEFAULT = 1;

    private ApplicationUtils() {
    }

    public static int[] getSystemDataTypes() {
        return SYSTEM_DATA_TYPES.clone();
    }

    /**
     * @return the type id of a decimal type string, 0 when it is none
     */
    public static int toTypeId(String type) {
        if (TextUtils.isEmpty(type)) {
            return 0;
        }
        try {
            return Integer.parseInt(type.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Icon of a data type's row.
     */
    public static int getIconRes(int typeId) {
        if (typeId == TYPE_APP) {
            return R.drawable.sym_def_app_icon;
        }
        if (typeId == TYPE_PICTURE || typeId == TYPE_MUSIC || typeId == TYPE_FILE) {
            return R.drawable.ic_data_type_media;
        }
        if (typeId == 832 || Arrays.stream(SYSTEM_DATA_TYPES).anyMatch(t -> t == typeId)) {
            return R.drawable.ic_data_type_system;
        }
        return R.drawable.ic_data_type_personal;
    }

    /**
     * Share of one unit (one record, one application) of a type in the total progress:
     * applications weigh most, media files more than plain records.
     */
    public static int getWeight(int typeId) {
        switch (typeId) {
            case TYPE_APP:
                return WEIGHT_APP;
            case TYPE_PICTURE:
            case TYPE_MUSIC:
            case TYPE_FILE:
                return WEIGHT_MEDIA;
            default:
                return WEIGHT_DEFAULT;
        }
    }

    /**
     * Title of a group of the data lists: 1 to 3 files, 4 photos, 5 videos, 6 audio, 7
     * recordings, 8 personal data, 9 applications (their data alone when the custom app data
     * group 10 is shown beside them), 10 applications, 11 system applications, 15 system data.
     */
    public static int getGroupTitle(int groupId, boolean bothSupportCustomAppData) {
        switch (groupId) {
            case 1:
                return R.string.group_title_documents;
            case 2:
                return R.string.group_title_archives;
            case 3:
                return R.string.group_title_other_files;
            case 4:
                return R.string.group_title_photos;
            case 5:
                return R.string.group_title_videos;
            case 6:
                return R.string.group_title_audio;
            case 7:
                return R.string.group_title_recordings;
            case 8:
                return R.string.group_title_personal_data;
            case 9:
                return bothSupportCustomAppData ? R.string.group_title_app_data : R.string.group_title_apps;
            case 10:
                return R.string.group_title_apps;
            case 11:
                return R.string.group_title_system_apps;
            case 15:
                return R.string.group_title_system_data;
            default:
                return R.string.group_title_other_data;
        }
    }
}
