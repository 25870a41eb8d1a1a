// Stands in for the platform vCard library's VCardParser_V21 (com.android.vcard, which no registry
// serves): VCardParser with the line and escape rules of vCard 2.1.
package com.android.vcard;

public class VCardParser_V21 extends VCardParser {
    public VCardParser_V21(int vcardType) {
        super(vcardType);
    }

    @Override
    protected boolean isV30OrLater() {
        return false;
    }
}
