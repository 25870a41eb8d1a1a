/*
 * Holds one list entry as mutable public fields, with the IItem getters and setters mapped onto
 * them. Null-safe getters turn a null string into an empty one, several IItem members answer
 * constants or ignore their argument, and some setters share a field. Parcelable support writes
 * every field, private ones included, in a fixed order that the Parcel constructor reads back.
 */
package com.oplus.foundation.model;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oplus.foundation.activity.adapter.bean.IItem;

import kotlin.Pair;

/**
 * One entry of a backup/restore/transfer list: a data type (contacts, messages, applications...)
 * or one application inside the application group, with its progress. The lists read and write
 * the public fields; {@link IItem} is the same state seen by the item wrappers.
 */
public class DataItem implements IItem {
    /** Type id of the data, as a decimal string (e.g. "16" for applications). */
    public String type;
    /**
     * Starts equal to the type in the public constructor; getId reports it, with null read as
     * empty.
     */
    public String id;
    public String title = "";
    public String subTitle = "";
    /**
     * Empty for a data type; a non-empty value marks one application and decides getIconKey and
     * getCategory.
     */
    public String packageName = "";
    /** Package of the item in another group that belongs to this one (an app and its data). */
    public String linkedPackageName = "";
    public String path = "";
    /** See the list adapters for the values (0 waiting ... 10 failed). */
    public int state;
    public int completedCount;
    public int maxCount;
    public long size;
    public long apkSize;
    public long dataSize;
    public int iconResId;
    public boolean checked;
    public boolean disabled;

    /**
     * Kept apart from disabled; isSelectable needs both, so setSelectable(true) does not make a
     * disabled item selectable.
     */
    private boolean selectable = true;
    private long lastUsed;
    /**
     * Reported by getCreateTime and getModifiedTime; both stay 0 until their setters run.
     */
    private long startTime;
    private long endTime;
    private Bundle arguments;

    /**
     * Strings start empty, yet a public assignment or a parcel holding null can leave them null,
     * which is why the getters guard against null.
     */
    public DataItem(String type) {
        this.type = type;
        this.id = type;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; adding, removing or moving
     * a field on one side alone shifts every later value. Booleans travel as ints, with non-zero
     * meaning true.
     */
    protected DataItem(Parcel in) {
        type = in.readString();
        id = in.readString();
        title = in.readString();
        subTitle = in.readString();
        packageName = in.readString();
        linkedPackageName = in.readString();
        path = in.readString();
        state = in.readInt();
        completedCount = in.readInt();
        maxCount = in.readInt();
        size = in.readLong();
        apkSize = in.readLong();
        dataSize = in.readLong();
        iconResId = in.readInt();
        checked = in.readInt() != 0;
        disabled = in.readInt() != 0;
        selectable = in.readInt() != 0;
        lastUsed = in.readLong();
        startTime = in.readLong();
        endTime = in.readLong();
        // The loader of the item's class is given so parcelable values inside the bundle can be
        // rebuilt.
        arguments = in.readBundle(getClass().getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(type);
        out.writeString(id);
        out.writeString(title);
        out.writeString(subTitle);
        out.writeString(packageName);
        out.writeString(linkedPackageName);
        out.writeString(path);
        out.writeInt(state);
        out.writeInt(completedCount);
        out.writeInt(maxCount);
        out.writeLong(size);
        out.writeLong(apkSize);
        out.writeLong(dataSize);
        out.writeInt(iconResId);
        out.writeInt(checked ? 1 : 0);
        out.writeInt(disabled ? 1 : 0);
        out.writeInt(selectable ? 1 : 0);
        out.writeLong(lastUsed);
        out.writeLong(startTime);
        out.writeLong(endTime);
        // Written last to match the constructor's final readBundle; a null arguments bundle comes
        // back as null.
        out.writeBundle(arguments);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Used when an item list is read back from a bundle or intent; every item comes back as a
     * plain DataItem, whatever class wrote it.
     */
    public static final Creator<DataItem> CREATOR = new Creator<DataItem>() {
        @Override
        public DataItem createFromParcel(Parcel in) {
            return new DataItem(in);
        }

        @Override
        public DataItem[] newArray(int size) {
            return new DataItem[size];
        }
    };

    /**
     * Key of the item's icon: the package of an application, else the type.
     */
    public String getIconKey() {
        // For example, an application keys its icon by its package, while a data type keys by its
        // type string such as "16".
        return TextUtils.isEmpty(packageName) ? type : packageName;
    }

    @NonNull
    @Override
    public String getId() {
        return id == null ? "" : id;
    }

    @Override
    public long getLastUsed() {
        return lastUsed;
    }

    @Override
    public void setLastUsed(long time) {
        lastUsed = time;
    }

    @Override
    public int getCategory() {
        // Follows packageName alone: non-empty gives TYPE_APP, while null or empty gives
        // TYPE_NONE.
        return TextUtils.isEmpty(packageName) ? TYPE_NONE : TYPE_APP;
    }

    @Override
    public boolean isSelected() {
        return checked;
    }

    @Override
    public void setSelected(boolean selected) {
        checked = selected;
    }

    @Override
    public boolean isSelectable() {
        return selectable && !disabled;
    }

    @Override
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    @Override
    public boolean isHighlighted() {
        return false;
    }

    @NonNull
    @Override
    public String getPackageName() {
        return packageName == null ? "" : packageName;
    }

    @NonNull
    @Override
    public String getPath() {
        return path == null ? "" : path;
    }

    @Override
    public void setPath(@NonNull String path) {
        this.path = path;
    }

    @Override
    public long getSize() {
        return size;
    }

    @Override
    public void setSize(long size) {
        this.size = size;
    }

    @Override
    public long getModifiedTime() {
        return endTime;
    }

    @Override
    public long getCreateTime() {
        return startTime;
    }

    @Override
    public int getOrder() {
        return 0;
    }

    @Override
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    @Override
    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    @NonNull
    @Override
    public String getTitle() {
        return title == null ? "" : title;
    }

    @NonNull
    @Override
    public String getSubtitle() {
        return subTitle == null ? "" : subTitle;
    }

    @NonNull
    @Override
    public String getSubtitle(@NonNull Context context) {
        // Unlike the no-argument getSubtitle, this variant returns the title; getDescription and
        // getExtra return the subtitle text.
        return getTitle();
    }

    @Override
    public void setSubtitle(@NonNull String subtitle) {
        subTitle = subtitle;
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public void setState(int state) {
        this.state = state;
    }

    @NonNull
    @Override
    public Pair<Boolean, String> getStatusLabel(@NonNull Context context) {
        // First the disabled flag, then the same text as getDescription.
        return new Pair<>(disabled, getDescription(context));
    }

    @NonNull
    @Override
    public String getDescription(@NonNull Context context) {
        return getSubtitle();
    }

    @NonNull
    @Override
    public String getExtra() {
        return getSubtitle();
    }

    @Override
    public int getDepth() {
        return 0;
    }

    @Nullable
    @Override
    public Integer getIconRes() {
        // Never null: the field is an int, so an item without an icon answers 0.
        return iconResId;
    }

    @Override
    public void setIconRes(@Nullable Integer iconRes) {
        // A null resource is stored as 0, matching what getIconRes then reports.
        iconResId = iconRes == null ? 0 : iconRes;
    }

    @Nullable
    @Override
    public Bundle getArguments() {
        return arguments;
    }

    @Override
    public void setArguments(@Nullable Bundle bundle) {
        arguments = bundle;
    }

    @Override
    public int getFlags() {
        return 0;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public boolean isLocked() {
        // Locked and removable both follow disabled, as exact opposites.
        return disabled;
    }

    @Override
    public boolean isRemovable() {
        return !disabled;
    }

    /**
     * Ignored, as are setIndex, setPriority, setVisible and setHidden; none of them is kept or
     * written to the parcel.
     */
    @Override
    public void setMimeType(@NonNull String mimeType) {
    }

    @Override
    public int getColor(@NonNull Context context) {
        return 0;
    }

    @Override
    public void setName(@NonNull String name) {
        // setName writes the title and setCount the maxCount; setSubtitle and setSummary both
        // write subTitle.
        title = name;
    }

    @Override
    public void setCount(int count) {
        maxCount = count;
    }

    @NonNull
    @Override
    public String getLabel(@NonNull Context context) {
        return getTitle();
    }

    @NonNull
    @Override
    public String getDisplayName(@NonNull Context context, boolean connected) {
        return getTitle();
    }

    @Override
    public void setIndex(int index) {
    }

    @Override
    public void setPriority(int priority) {
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The inverse goes into disabled, so setEnabled(false) also makes isSelectable and
        // isRemovable false, isLocked true and the status label's flag true.
        disabled = !enabled;
    }

    @Override
    public void setVisible(boolean visible) {
    }

    @Override
    public void setSummary(@NonNull String summary) {
        subTitle = summary;
    }

    @Override
    public void setHidden(boolean hidden) {
    }

    @NonNull
    @Override
    public String toString() {
        // For type "16", title "Apps", state 3 and 2 of 5 done, this gives DataItem{type=16,
        // title=Apps, state=3, 2/5}.
        return "DataItem{type=" + type + ", title=" + title + ", state=" + state
                + ", " + completedCount + "/" + maxCount + "}";
    }
}
