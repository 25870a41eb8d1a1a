/*
 * Demo backup plugin that returns fixed numbers. onPrepare reports a maximum count of 10, onBackup
 * sends four progress updates through the handler, onPreview describes three placeholder items,
 * and onDestroy reports final counts with a result code. Pause, continue and cancel do nothing. It
 * uses the handler stored by onCreate, so the host must create it before calling onBackup.
 */
package com.ixlalor.backup.sdk.v2.demo;

import android.content.Context;
import android.os.Bundle;

import com.ixlalor.backup.sdk.v2.common.utils.Log;
import com.ixlalor.backup.sdk.v2.component.BRPluginHandler;
import com.ixlalor.backup.sdk.v2.component.plugin.BackupPlugin;
import com.ixlalor.backup.sdk.v2.host.listener.BRListener;

import java.util.ArrayList;
import java.util.List;

public class ClockBRPluginXX extends BackupPlugin {


    @Override
    public void onCreate(Context context, BRPluginHandler brPluginHandler) {
        // super must run first, or getBRPluginHandler() in onBackup returns null.
        super.onCreate(context, brPluginHandler);
        Log.d("ClockBRPlugin", "onCreate2222");
    }

    @Override
    public Bundle onPrepare(Bundle bundle) {
        Log.d("ClockBRPlugin", "onPrepareBackup");
        Bundle result = new Bundle();
        result.putInt("max_count", 10);

        BRListener.ProgressConstants.Helper.getPreviewSelectedList(bundle);
        return result;
    }

    @Override
    public void onBackup(Bundle bundle) {
        Log.d("ClockBRPlugin", "onBackup");

        // One bundle is reused for all four updates, and the counts and remaining time are
        // overwritten before each send. Counts go 15, 20, 30 and 40, with remaining times of 9000,
        // 7000, 5000 and 0.
        Bundle progress = new Bundle();
        BRListener.ProgressConstants.Helper.putCompletedCount(progress, 15);
        BRListener.ProgressConstants.Helper.putMaxCount(progress, 15);
        BRListener.ProgressConstants.Helper.putUpdateRemainTime(progress, 9000);
        getBRPluginHandler().updateProgress(progress);

        // The counts are written here with the literal keys that the host's ReceiverHandler reads
        // for its progress log.
        progress.putInt("max_count", 20);
        progress.putInt("completed_count", 20);
        BRListener.ProgressConstants.Helper.putUpdateRemainTime(progress, 7000);
        getBRPluginHandler().updateProgress(progress);

        progress.putInt("max_count", 30);
        progress.putInt("completed_count", 30);
        BRListener.ProgressConstants.Helper.putUpdateRemainTime(progress, 5000);
        getBRPluginHandler().updateProgress(progress);

        progress.putInt("max_count", 40);
        progress.putInt("completed_count", 40);
        BRListener.ProgressConstants.Helper.putUpdateRemainTime(progress, 0);
        getBRPluginHandler().updateProgress(progress);
    }

    @Override
    public void onCancel(Bundle bundle) {

    }

    @Override
    public void onPause(Bundle args) {

    }

    @Override
    public void onContinue(Bundle args) {

    }

    @Override
    public Bundle onDestroy(Bundle args) {
        Bundle result = new Bundle();
        // The final totals match the last progress update, 40 of 40.
        result.putInt("max_count", 40);
        result.putInt("completed_count", 40);
        BRListener.ProgressConstants.Helper.putBRResult(result, 1);
        return result;
    }

    @Override
    public Bundle onPreview(Bundle args) {
        Bundle result = new Bundle();
        result.putInt("max_count", 10);
        BRListener.ProgressConstants.Helper.putAllRemainTime(result, 10000);
        // 10L * 1024L * 1024L is 10,485,760 bytes, and the long literals keep the product in long
        // arithmetic.
        BRListener.ProgressConstants.Helper.putPreviewDataSize(result, 10L * 1024L * 1024L);

        List<Bundle> previewList = new ArrayList<>();
        // Builds three identical items, each with icon 0 and a fixed title and subtitle.
        for (int i = 0; i < 3; ++i) {
            Bundle item = new Bundle();
            BRListener.ProgressConstants.Helper.putPreviewListItemIcon(item, 0);
            BRListener.ProgressConstants.Helper.putPreviewListItemTitle(item, "title");
            BRListener.ProgressConstants.Helper.putPreviewListItemSubTitle(item, "subtitle");
            previewList.add(item);
        }

        BRListener.ProgressConstants.Helper.putPreviewList(result, previewList);

        return result;
    }
}
