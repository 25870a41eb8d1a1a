// Stands in for the platform vCard library's VCardEntryConstructor (com.android.vcard, which no
// registry serves): turns the parser's properties into VCardEntry objects and hands each finished
// entry to the entry handlers added.
package com.android.vcard;

import android.accounts.Account;

import java.util.ArrayList;
import java.util.List;

public class VCardEntryConstructor implements VCardInterpreter {
    private final int mVCardType;
    private final Account mAccount;
    private final List<VCardEntryHandler> mEntryHandlers = new ArrayList<>();
    private final List<VCardEntry> mEntryStack = new ArrayList<>();
    private VCardEntry mCurrentEntry;
    private boolean mNormalizePhoneNumber;

    public VCardEntryConstructor() {
        this(VCardConfig.VCARD_TYPE_V21_GENERIC, null);
    }

    public VCardEntryConstructor(int vcardType) {
        this(vcardType, null);
    }

    public VCardEntryConstructor(int vcardType, Account account) {
        mVCardType = vcardType;
        mAccount = account;
    }

    public void addEntryHandler(VCardEntryHandler entryHandler) {
        mEntryHandlers.add(entryHandler);
    }

    /** When set, phone numbers lose their formatting even if the vCard type keeps it. */
    public void setNormalizePhoneNumber(boolean normalize) {
        mNormalizePhoneNumber = normalize;
    }

    /** Drops an entry left half built by an earlier parse. */
    public void clear() {
        mCurrentEntry = null;
        mEntryStack.clear();
    }

    @Override
    public void onVCardStarted() {
        for (VCardEntryHandler handler : mEntryHandlers) {
            handler.onStart();
        }
    }

    @Override
    public void onVCardEnded() {
        for (VCardEntryHandler handler : mEntryHandlers) {
            handler.onEnd();
        }
    }

    @Override
    public void onEntryStarted() {
        mCurrentEntry = new VCardEntry(mVCardType, mAccount);
        mCurrentEntry.setNormalizePhoneNumber(mNormalizePhoneNumber);
        mEntryStack.add(mCurrentEntry);
    }

    /** A nested entry becomes a child of the one around it; only outer entries reach the handlers. */
    @Override
    public void onEntryEnded() {
        if (mCurrentEntry == null) {
            return;
        }
        mCurrentEntry.consolidateFields();
        mEntryStack.remove(mEntryStack.size() - 1);
        VCardEntry finished = mCurrentEntry;
        mCurrentEntry = mEntryStack.isEmpty() ? null : mEntryStack.get(mEntryStack.size() - 1);
        if (mCurrentEntry != null) {
            mCurrentEntry.addChild(finished);
        } else {
            for (VCardEntryHandler handler : mEntryHandlers) {
                handler.onEntryCreated(finished);
            }
        }
    }

    @Override
    public void onPropertyCreated(VCardProperty property) {
        if (mCurrentEntry != null) {
            mCurrentEntry.addProperty(property);
        }
    }
}
