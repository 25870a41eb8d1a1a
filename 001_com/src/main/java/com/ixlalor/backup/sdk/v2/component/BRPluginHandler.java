/*
 * Callback interface through which a backup or restore plugin reports messages, progress and
 * errors.
 */
package com.ixlalor.backup.sdk.v2.component;

import android.content.Intent;
import android.os.Bundle;

public interface BRPluginHandler {
    void sendMsg(Intent intent, boolean succ);
    void updateProgress(Bundle data);
    void error(Bundle data);
}
