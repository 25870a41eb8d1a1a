/*
 * Picks the NFC compatibility implementation that matches the running OS version.
 */
package app.nfc

import com.oplus.backuprestore.compat.nfc.INfcAdapterCompat
import com.oplus.backuprestore.compat.nfc.NfcAdapterCompatV113
import com.oplus.backuprestore.compat.nfc.NfcAdapterCompatVL
import com.oplus.backuprestore.compat.nfc.NfcAdapterCompatVU
import com.oplus.backuprestore.compat.os.OSVersionCompat

/**
 * 创建NFC适配器实例
 * @return 对应当前系统版本的NFC适配器实现
 */
fun createNfcAdapter(): INfcAdapterCompat {
    return when {
        // The U-or-later check runs first, so it wins over the 11.3 check. A system that matches
        // neither check falls back to NfcAdapterCompatVL.
        OSVersionCompat.getInstance().isOsVersionUOrLater() -> NfcAdapterCompatVU()
        OSVersionCompat.getInstance().isOsVersion11_3() -> NfcAdapterCompatV113()
        else -> NfcAdapterCompatVL()
    }
}
