package backup.core.clone.transport;

import android.content.Context;

import com.ixlalor.backup.sdk.v2.compat.LocalTransport;
import com.ixlalor.backuprestore.utils.SDCardUtils;
import com.oplus.backuprestore.common.utils.Logger;

import java.io.File;

/**
 * The transport of a phone-to-phone transfer: like LocalTransport, but the plugins of the old
 * phone write into one fixed working folder, from which they send their files to the new phone.
 */
public class LocalCloneTransport extends LocalTransport {
    public static final String FOLDER_CLONE = "PhoneClone";

    public LocalCloneTransport(Context context) {
        super(context);
    }

    @Override
    public boolean onInitBackup() {
        // Only when no path was set yet, so a path chosen earlier is kept.
        if (mParentPath == null) {
            // Every clone backup shares this one folder under the internal backup path.
            File folder = new File(SDCardUtils.getInternalBackupPath(mContext), FOLDER_CLONE);
            folder.mkdirs();
            mParentPath = folder.getPath();
        }
        Logger.d(TAG, "onInitBackup clone: " + mParentPath);
        return true;
    }
}
