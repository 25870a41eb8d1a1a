package volume

import android.os.storage.StorageVolume

/**
 * One storage volume of the device as the storage manager compat lists it.
 */
class CallRecordInfo(val volume: StorageVolume)
