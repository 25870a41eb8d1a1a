package com.ixlalor.plugins.contacts;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.provider.ContactsContract;

import com.android.vcard.VCardEntry;
import com.android.vcard.VCardEntryHandler;
import com.oplus.backuprestore.common.utils.LogUtils;

import java.util.ArrayList;

/**
 * Writes each restored vCard entry into the contacts provider as one raw contact with its data
 * rows. Each entry is committed in its own batch, so an entry that fails is logged and the next
 * one is still written.
 */
public class ContactsEntryCommitter implements VCardEntryHandler {
    private static final String TAG = "ContactsEntryCommitter";
    private final ContentResolver mContentResolver;

    public ContactsEntryCommitter(ContentResolver resolver) {
        mContentResolver = resolver;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onEntryCreated(VCardEntry entry) {
        ArrayList<ContentProviderOperation> operations = entry.constructInsertOperations(mContentResolver, null);
        // An entry that yields no operations is skipped without calling the provider.
        if (operations.isEmpty()) {
            return;
        }
        try {
            // Any exception is only logged: the caller is not told, and the next entry still gets
            // its own batch.
            mContentResolver.applyBatch(ContactsContract.AUTHORITY, operations);
        } catch (Exception e) {
            LogUtils.e(TAG, "onEntryCreated, applyBatch failed: " + e);
        }
    }

    @Override
    public void onEnd() {
    }
}
