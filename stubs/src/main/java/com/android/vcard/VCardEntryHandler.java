// Stands in for the platform vCard library's VCardEntryHandler (com.android.vcard, which no registry
// serves): receives each entry a VCardEntryConstructor completes.
package com.android.vcard;

public interface VCardEntryHandler {
    void onStart();

    void onEntryCreated(VCardEntry entry);

    void onEnd();
}
