/*
 * create returns a new BroadcastCompatV113 when isOsVersion11_3 is true, and a new
 * BroadcastCompatVL otherwise, building a fresh instance on every call.
 */
package broadcasthelper

import com.oplus.backuprestore.compat.broadcast.BroadcastCompatV113
import com.oplus.backuprestore.compat.broadcast.BroadcastCompatVL
import com.oplus.backuprestore.compat.broadcast.IBroadcastCompat
import com.oplus.backuprestore.compat.os.OSVersionCompat

/**
 * Picks the broadcast sender for the running OS version.
 */
object BroadcastCompatDefaults {

    @JvmStatic
    fun create(): IBroadcastCompat =
        if (OSVersionCompat.getInstance().isOsVersion11_3()) BroadcastCompatV113() else BroadcastCompatVL()
}
