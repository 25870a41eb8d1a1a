/*
 * Carries an agent's target (an int type plus a package and class name) across processes as a
 * Parcelable; the Parcel constructor and writeToParcel must handle the same fields in the same
 * order.
 */
package lib.backup.sdk.agent;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Names an agent: its data type and the service (package and class) that holds its data.
 */
public class TargetInfo implements Parcelable {
    public int type;
    public String packageName;
    public String className;

    public TargetInfo() {
    }

    public TargetInfo(Parcel in) {
        // Reads in the order writeToParcel writes: the int first, then the package, then the
        // class. Changing one side alone shifts every later field.
        type = in.readInt();
        packageName = in.readString();
        className = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(packageName);
        dest.writeString(className);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TargetInfo> CREATOR = new Creator<TargetInfo>() {
        @Override
        public TargetInfo createFromParcel(Parcel in) {
            return new TargetInfo(in);
        }

        @Override
        public TargetInfo[] newArray(int size) {
            return new TargetInfo[size];
        }
    };

    @Override
    public String toString() {
        return "TargetInfo[" + type + ", " + packageName + "/" + className + "]";
    }
}
