package com.ixlalor.backup.sdk.v2.component.plugin;

import android.content.Intent;
import android.os.Bundle;

/**
 * Lifecycle contract that the plugin side and the host proxy both implement, so the same calls run
 * on both ends of the messenger link.
 */
public interface IBRPlugin {

    /**
     * Called when Backup and Restore job start
     */
    Bundle onPrepare(Bundle args);

    /**
     * Called when Backup job start.
     * The plugin reports its progress through {@link com.ixlalor.backup.sdk.v2.component.BRPluginHandler#updateProgress(Bundle)}
     */
    void onBackup(Bundle args);

    /**
     * Called when Restore job start
     */
    void onRestore(Bundle args);

    /**
     * Called when the job is paused
     */
    void onPause(Bundle args);

    /**
     * Called when the paused job continues
     */
    void onContinue(Bundle args);

    /**
     * Called when cancel Backup and Restore job.
     */
    void onCancel(Bundle args);

    /**
     * Releases the plugin's resources
     */
    Bundle onDestroy(Bundle args);

    /**
     * Returns preview information about the data of the job
     */
    Bundle onPreview(Bundle args);

    /**
     * When isNeedReturn is true, the sender expects a reply to the message.
     */
    void onReveiveMsg(Intent intent, boolean isNeedReturn);
}
