package com.ixlalor.backup.sdk.v2.host.listener;

import android.os.Bundle;

/**
 * The progress bundle helpers of BRListener.ProgressConstants.Helper, plus the file type a media
 * plugin reports with each file and the error type of an error bundle.
 */
public class ProgressHelper extends BRListener.ProgressConstants.Helper {
    public static final String FILE_TYPE = "file_type";
    public static final String ERROR_TYPE = "error_type";

    public static void putFileType(Bundle bundle, String fileType) {
        // A null bundle is skipped silently.
        if (bundle != null) {
            bundle.putString(FILE_TYPE, fileType);
        }
    }

    /**
     * 0 when the bundle carries no error type.
     */
    public static int getErrorType(Bundle bundle) {
        // A null bundle and a bundle without the key both give 0, so callers cannot tell them
        // apart.
        return bundle != null ? bundle.getInt(ERROR_TYPE, 0) : 0;
    }
}
