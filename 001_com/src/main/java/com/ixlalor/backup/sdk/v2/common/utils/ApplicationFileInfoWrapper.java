/*
 * Carries one app's backup file locations, including its Android/data folder and restore target,
 * across processes as a Parcelable. writeToParcel and the Parcel constructor handle the fields in
 * one fixed order, and CREATOR lets Parcel rebuild the object. The layout differs from
 * ApplicationFileInfo: here the two Android/data paths come after mBackupPath and the version
 * comes last, and there are no split-APK fields. A parcel written by one of the two classes
 * therefore cannot be read as the other.
 */
package com.ixlalor.backup.sdk.v2.common.utils;

import android.content.pm.ApplicationInfo;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * ApplicationFileInfo as newer plugins send it: the same files plus the app's Android/data folder
 * and where that folder goes on restore.
 */
public class ApplicationFileInfoWrapper implements Parcelable {
    public String mPackageName;
    public String mApkFileSrc;
    public String mApkFileDest;
    public String mDataFileSrc;
    public boolean mDataFileSplit;
    public boolean mDataReplace;
    public String mObbFolder;
    public String mExFolder;
    public String mExTargetFolder;
    public long mSize;
    public ApplicationInfo mApplicationInfo;
    public String mBackupPath;
    public String mAndroidDataFolder;
    public String mAndroidDataTargetFolder;
    /**
     * Private with a getter and setter, unlike every other field here, and written last in the
     * parcel.
     */
    private int mVersion;

    public ApplicationFileInfoWrapper() {
    }

    /**
     * Reads must follow writeToParcel's order exactly. Any new field has to go at the same
     * position in both methods, or every later field reads shifted data.
     */
    protected ApplicationFileInfoWrapper(Parcel in) {
        mPackageName = in.readString();
        mApkFileSrc = in.readString();
        mApkFileDest = in.readString();
        mDataFileSrc = in.readString();
        // Booleans travel as ints, and any nonzero value reads as true.
        mDataFileSplit = in.readInt() != 0;
        mDataReplace = in.readInt() != 0;
        mObbFolder = in.readString();
        mExFolder = in.readString();
        mExTargetFolder = in.readString();
        mSize = in.readLong();
        // readTypedObject pairs with writeTypedObject's presence marker, so a null ApplicationInfo
        // comes back as null.
        mApplicationInfo = in.readTypedObject(ApplicationInfo.CREATOR);
        mBackupPath = in.readString();
        mAndroidDataFolder = in.readString();
        mAndroidDataTargetFolder = in.readString();
        mVersion = in.readInt();
    }

    public int getVersion() {
        return mVersion;
    }

    public void setVersion(int version) {
        mVersion = version;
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
        // The incoming flags are passed on to ApplicationInfo's own writing.
        dest.writeTypedObject(mApplicationInfo, flags);
        dest.writeString(mBackupPath);
        dest.writeString(mAndroidDataFolder);
        dest.writeString(mAndroidDataTargetFolder);
        // The version is written last, matching its read at the end of the Parcel constructor.
        dest.writeInt(mVersion);
    }

    @Override
    public int describeContents() {
        // Reports that no file descriptors or other special objects are in the parcel.
        return 0;
    }

    /**
     * Parcel looks for this static CREATOR to rebuild instances, for example when reading a typed
     * object or a list of them.
     */
    public static final Creator<ApplicationFileInfoWrapper> CREATOR = new Creator<ApplicationFileInfoWrapper>() {
        @Override
        public ApplicationFileInfoWrapper createFromParcel(Parcel in) {
            return new ApplicationFileInfoWrapper(in);
        }

        @Override
        public ApplicationFileInfoWrapper[] newArray(int size) {
            return new ApplicationFileInfoWrapper[size];
        }
    };

    @Override
    public String toString() {
        return "ApplicationFileInfoWrapper[" + mPackageName + ", v" + mVersion + ", " + mAndroidDataFolder + " -> "
                + mAndroidDataTargetFolder + "]";
    }
}
