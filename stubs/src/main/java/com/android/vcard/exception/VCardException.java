// Stands in for the platform vCard library's exception of the same name (com.android.vcard, which no
// registry serves); the parsers throw it.
package com.android.vcard.exception;

public class VCardException extends Exception {
    public VCardException() {
        super();
    }

    public VCardException(String message) {
        super(message);
    }
}
