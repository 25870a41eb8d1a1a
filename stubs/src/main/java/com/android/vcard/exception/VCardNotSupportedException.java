// Stands in for the platform vCard library's exception of the same name (com.android.vcard, which no
// registry serves); the parsers throw it.
package com.android.vcard.exception;

public class VCardNotSupportedException extends VCardException {
    public VCardNotSupportedException() {
        super();
    }

    public VCardNotSupportedException(String message) {
        super(message);
    }
}
