/*
 * Asks Logger to flush on any broadcast it receives, without checking the intent's action.
 */
package com.ixlalor.backuprestore.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.oplus.backuprestore.common.utils.Logger;

public class ShutDownReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {


        Logger.flush();

    }
}
