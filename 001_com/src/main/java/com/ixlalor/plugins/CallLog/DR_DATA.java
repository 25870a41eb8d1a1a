package com.ixlalor.plugins.CallLog;

/**
 * Keys of the contact details cached per phone number while call records are backed up.
 */
public enum DR_DATA {
    /**
     * The values are 0 to 2 in declaration order, the same as the ordinals.
     */
    name(0),
    numType(1),
    numLabel(2);

    private final int mValue;

    DR_DATA(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}
