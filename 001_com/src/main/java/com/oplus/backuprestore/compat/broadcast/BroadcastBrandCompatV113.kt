/*
 * Sends restore and changeover lifecycle broadcasts on OS 11.3 devices. Each send goes through
 * BroadcastUtils.sendBroadcast with the application context, an intent whose action names the
 * event, the current user id from OSCompatBase, and the flag true. sendChangeOverEnd also attaches
 * the old phone's version data.
 */
package com.oplus.backuprestore.compat.broadcast

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ixlalor.backuprestore.BrandOnePlusApplication
import com.oplus.backuprestore.common.utils.BroadcastUtils
import com.oplus.backuprestore.compat.OSCompatBase

class BroadcastBrandCompatV113 : BroadcastBrandCompat() {
    /**
     * Taken from the application when this object is built, so the application must exist before
     * the class is instantiated.
     */
    private val context: Context = BrandOnePlusApplication.get()
    override fun sendRestoreStart() {
        // 发广播
        BroadcastUtils.sendBroadcast(
            context,
            Intent("com.oplus.backuprestore.restore_app_start"),
            OSCompatBase.get().currentUserId,
            true
        )
    }

    override fun sendRestoreEnd() {
        // 发广播
        BroadcastUtils.sendBroadcast(
            context,
            Intent("com.oplus.backuprestore.restore_app_end"),
            OSCompatBase.get().currentUserId,
            true
        )
    }

    override fun sendChangeOverEnd(bundle: Bundle) {
        val intent = Intent("oplus.intent.action.change.over.restore.end")
        // The whole bundle is nested as a single extra under oldPhoneVersion rather than merged,
        // so receivers must read it back as a Bundle extra.
        intent.putExtra("oldPhoneVersion", bundle)
        BroadcastUtils.sendBroadcast(
            context,
            intent,
            OSCompatBase.get().currentUserId,
            true
        )
    }

    override fun sendProcessorStart() {
        BroadcastUtils.sendBroadcast(
            context,
            Intent("oplusos.intent.action.changeover.PROCESSOR_START"),
            OSCompatBase.get().currentUserId,
            true
        )
    }

    override fun sendProcessorEnd() {

    }

}
