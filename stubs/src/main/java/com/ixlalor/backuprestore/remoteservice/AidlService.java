// Stand-in for the service of the maker's privileged helper app (package
// com.ixlalor.backuprestore.remoteservice, not on this device), which the app backup and restore
// plugins bind by this component name. It answers the bind with the IRemoteBackupService binder;
// the plugins call nothing on it.
package com.ixlalor.backuprestore.remoteservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import shared.core.app.aidl.IRemoteBackupService;

public class AidlService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return new IRemoteBackupService.Stub() {
        };
    }
}
