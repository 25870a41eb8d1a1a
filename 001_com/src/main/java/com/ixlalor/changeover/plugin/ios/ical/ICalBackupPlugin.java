/*
 * Backup side of the plugin, which does no work: the lifecycle callbacks are empty, prepare and
 * destroy return an empty Bundle, and preview returns what prepare does.
 */
package com.ixlalor.changeover.plugin.ios.ical;

import android.os.Bundle;

import com.ixlalor.backup.sdk.v2.component.plugin.BackupPlugin;

public class ICalBackupPlugin extends BackupPlugin {
    @Override
    public Bundle onPrepare(Bundle params) {
        return new Bundle();
    }

    @Override
    public void onBackup(Bundle params) {
    }

    @Override
    public void onPause(Bundle params) {
    }

    @Override
    public void onContinue(Bundle params) {
    }

    @Override
    public void onCancel(Bundle params) {
    }

    @Override
    public Bundle onDestroy(Bundle params) {
        return new Bundle();
    }

    @Override
    public Bundle onPreview(Bundle params) {
        return onPrepare(params);
    }

}
