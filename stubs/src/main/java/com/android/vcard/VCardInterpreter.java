// Stands in for the platform vCard library's VCardInterpreter (com.android.vcard, which no registry
// serves): what a parser reports while it reads a vCard stream.
package com.android.vcard;

public interface VCardInterpreter {
    void onVCardStarted();

    void onVCardEnded();

    void onEntryStarted();

    void onEntryEnded();

    void onPropertyCreated(VCardProperty property);
}
