/*
 * Wraps a BackupAgent as a BRPluginServiceInfo, the form BRPluginProxyCompatV1 requires. Package
 * and class names come from the agent's info, and the unique ID is the agent type, captured as
 * text at construction. A null agent fails in the constructor.
 */
package com.ixlalor.backup.sdk.v2.compat;

import lib.backup.sdk.agent.BackupAgent;

import com.ixlalor.backup.sdk.v2.common.utils.Log;
import com.ixlalor.backup.sdk.v2.host.BRPluginServiceInfo;

public class BRPluginServiceInfoCompatV1 extends BRPluginServiceInfo {
    public static final String TAG = "BRPluginServiceInfoCV1";
    public BackupAgent mBackupAgent;
    public final String mUniqueID;

    public BRPluginServiceInfoCompatV1(BackupAgent backupAgent) {
        mBackupAgent = backupAgent;
        Log.d(TAG, "backupAgent type = " + backupAgent.getAgentInfo().type);
        mUniqueID = String.valueOf(backupAgent.getAgentInfo().type);
        setOnePlusOSSupport(true);
    }

    public BackupAgent getBackupAgent() {
        return mBackupAgent;
    }

    @Override
    public String getPackageName() {
        return mBackupAgent.getAgentInfo().packageName;
    }

    @Override
    public String getClassName() {
        return mBackupAgent.getAgentInfo().className;
    }

    @Override
    public String getUniqueID() {
        return mUniqueID;
    }

    /**
     * Hashes by the type string, so infos wrapping agents of the same type share a hash code.
     */
    @Override
    public int hashCode() {
        String uniqueID = mUniqueID;
        if (uniqueID != null) {
            return uniqueID.hashCode();
        }
        return -1;
    }

    @Override
    public String toString() {
        return "BRPluginServiceInfoCompatV1_" + mBackupAgent.getAgentInfo().type;
    }
}
