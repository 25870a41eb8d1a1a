package com.ixlalor.backup.sdk.v2.common.utils;

import android.content.pm.ApplicationInfo;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Where one app's files go in a backup: its APK, its data archive, its obb and external folders,
 * as a plugin passes them on in a Bundle.
 */
public class ApplicationFileInfo implements Parcelable {
    public String mPackageName;
    public String mApkFileSrc;
    public String mApkFileDest;
    public String mDataFileSrc;
    /** The data archive is written in parts. */
    public boolean mDataFileSplit;
    /** Restored data replaces the app's current data. */
    public boolean mDataReplace;
    public String mObbFolder;
    public String mExFolder;
    public String mExTargetFolder;
    public long mSize;
    public ApplicationInfo mApplicationInfo;
    public String mBackupPath;
    public int mVersion;
    /** Split APKs, '#'-joined: where each is read and where it goes. */
    public String mSplitApkSrcPaths;
    public String mSplitApkDestPaths;
    /** Temporary folder that holds the copied data until it is sent. */
    public String mDataTmpRoot;

    public ApplicationFileInfo() {
    }

    /**
     * Reads must match writeToParcel field by field in the same order. A new field goes at the
     * same position in both, or every later field reads shifted.
     */
    protected ApplicationFileInfo(Parcel in) {
        mPackageName = in.readString();
        mApkFileSrc = in.readString();
        mApkFileDest = in.readString();
        mDataFileSrc = in.readString();
        // Booleans travel as ints. Any nonzero value reads as true.
        mDataFileSplit = in.readInt() != 0;
        mDataReplace = in.readInt() != 0;
        mObbFolder = in.readString();
        mExFolder = in.readString();
        mExTargetFolder = in.readString();
        mSize = in.readLong();
        // Expects the presence marker writeTypedObject writes, so a null mApplicationInfo
        // round-trips as null.
        mApplicationInfo = in.readTypedObject(ApplicationInfo.CREATOR);
        mBackupPath = in.readString();
        mVersion = in.readInt();
        mSplitApkSrcPaths = in.readString();
        mSplitApkDestPaths = in.readString();
        mDataTmpRoot = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mPackageName);
        dest.writeString(mApkFileSrc);
        dest.writeString(mApkFileDest);
        dest.writeString(mDataFileSrc);
        dest.writeInt(mDataFileSplit ? 1 : 0);
        dest.writeInt(mDataReplace ? 1 : 0);
        dest.writeString(mObbFolder);
        dest.writeString(mExFolder);
        dest.writeString(mExTargetFolder);
        dest.writeLong(mSize);
        dest.writeTypedObject(mApplicationInfo, flags);
        dest.writeString(mBackupPath);
        dest.writeInt(mVersion);
        dest.writeString(mSplitApkSrcPaths);
        dest.writeString(mSplitApkDestPaths);
        dest.writeString(mDataTmpRoot);
    }

    @Override
    public int describeContents() {
        // Holds no file descriptors.
        return 0;
    }

    /**
     * Parcelable requires a public static field named CREATOR to rebuild the object.
     */
    public static final Creator<ApplicationFileInfo> CREATOR = new Creator<ApplicationFileInfo>() {
        @Override
        public ApplicationFileInfo createFromParcel(Parcel in) {
            return new ApplicationFileInfo(in);
        }

        @Override
        public ApplicationFileInfo[] newArray(int size) {
            return new ApplicationFileInfo[size];
        }
    };

    @Override
    public String toString() {
        return "ApplicationFileInfo[" + mPackageName + ", v" + mVersion + ", " + mSize + "]";
    }
}
