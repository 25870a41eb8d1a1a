/*
 * Plain holder with one getter and one setter per field and no checks. It is filled field by field
 * and then passed to CallRecordXmlWriter, which writes each field as one attribute.
 */
package com.ixlalor.plugins.CallLog;

/**
 * One call log record as it is backed up: the call itself, the contact details cached for its
 * number, and the city the number belongs to.
 */
public class CallRecordInfo {
    /**
     * Unset fields keep Java defaults. The four String fields stay null, and the writer then
     * leaves their attributes out, while the numeric fields are written even at 0.
     */
    private long mId;
    private String mNumber;
    private long mDate;
    private long mDuration;
    private int mType;
    private String mName;
    /**
     * Number type and label are stored as given; nothing here checks them against each other or
     * against mNumber.
     */
    private int mNumberType;
    private String mNumberLabel;
    private String mCityName;

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public String getNumber() {
        return mNumber;
    }

    public void setNumber(String number) {
        mNumber = number;
    }

    public long getDate() {
        return mDate;
    }

    public void setDate(long date) {
        mDate = date;
    }

    public long getDuration() {
        return mDuration;
    }

    public void setDuration(long duration) {
        mDuration = duration;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public int getNumberType() {
        return mNumberType;
    }

    public void setNumberType(int numberType) {
        mNumberType = numberType;
    }

    public String getNumberLabel() {
        return mNumberLabel;
    }

    public void setNumberLabel(String numberLabel) {
        mNumberLabel = numberLabel;
    }

    public String getCityName() {
        return mCityName;
    }

    public void setCityName(String cityName) {
        mCityName = cityName;
    }
}
