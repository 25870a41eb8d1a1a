// Stands in for the platform vCard library's VCardProperty (com.android.vcard, which no registry
// serves): one parsed property line with its parameters and decoded values.
package com.android.vcard;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class VCardProperty {
    private String mName;
    private final Map<String, Collection<String>> mParameterMap = new LinkedHashMap<>();
    private String mRawValue;
    private List<String> mValueList = new ArrayList<>();
    private byte[] mByteValue;

    public void setName(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    /** Parameter names are kept upper case; a value is added once. */
    public void addParameter(String paramName, String paramValue) {
        String key = paramName.toUpperCase();
        Collection<String> values = mParameterMap.get(key);
        if (values == null) {
            values = new LinkedHashSet<>();
            mParameterMap.put(key, values);
        }
        values.add(paramValue);
    }

    public Map<String, Collection<String>> getParameterMap() {
        return mParameterMap;
    }

    public Collection<String> getParameters(String type) {
        return mParameterMap.get(type.toUpperCase());
    }

    public void setRawValue(String rawValue) {
        mRawValue = rawValue;
    }

    public String getRawValue() {
        return mRawValue;
    }

    public void setValues(List<String> values) {
        mValueList = values;
    }

    public List<String> getValueList() {
        return mValueList;
    }

    public void setByteValue(byte[] byteValue) {
        mByteValue = byteValue;
    }

    public byte[] getByteValue() {
        return mByteValue;
    }
}
