// Stands in for the platform vCard library's VCardParser_V40 (com.android.vcard, which no registry
// serves): VCardParser with the line and escape rules of vCard 4.0.
package com.android.vcard;

public class VCardParser_V40 extends VCardParser {
    public VCardParser_V40(int vcardType) {
        super(vcardType);
    }

    @Override
    protected boolean isV30OrLater() {
        return true;
    }
}
