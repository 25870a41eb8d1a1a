/*
 * Restores contacts from Contact/contact.vcf under the restore root. onPrepare scans the file to
 * count entries and note its vCard version. onRestore then maps that version to a parser type and
 * parses the file into a VCardEntryConstructor bound to the local phone account. Each built entry
 * reaches two handlers: one inserts it unless DeduplicationHelper reports a matching raw contact,
 * and mEntryHandler counts it, reports progress and blocks on mLock while paused. onPause,
 * onContinue and onCancel change the shared flags, onCancel also stops the parser, and onDestroy
 * returns the result with counts.
 */
package com.ixlalor.plugins.contacts;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import app.backup.common.VersionUtils;

import com.android.vcard.VCardEntry;
import com.android.vcard.VCardEntryConstructor;
import com.android.vcard.VCardEntryHandler;
import com.android.vcard.VCardInterpreter;
import com.android.vcard.VCardParser;
import com.android.vcard.VCardParser_V21;
import com.android.vcard.VCardParser_V30;
import com.android.vcard.VCardParser_V40;
import com.android.vcard.exception.VCardException;
import com.android.vcard.exception.VCardNestedException;
import com.android.vcard.exception.VCardNotSupportedException;
import com.android.vcard.exception.VCardVersionException;
import com.ixlalor.backup.sdk.v2.common.host.BREngineConfig;
import com.ixlalor.backup.sdk.v2.component.BRPluginHandler;
import com.ixlalor.backup.sdk.v2.component.plugin.RestorePlugin;
import com.ixlalor.backup.sdk.v2.host.listener.ProgressHelper;
import com.oplus.backuprestore.common.utils.LogUtils;
import com.oplus.backuprestore.common.utils.StreamUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ContactsRestorePlugin extends RestorePlugin {
    private static final String TAG = "ContactsRestorePlugin";
    private static final String VCARD_VERSION_V21 = "VERSION:2.1";
    private static final String VCARD_VERSION_V30 = "VERSION:3.0";
    private static final String VCARD_VERSION_V40 = "VERSION:4.0";
    String backupFileName;
    private ContentResolver mContentResolver;
    /**
     * Entry count from getContactsCount, set in onPrepare; it is 0 when the file is missing,
     * unreadable or does not start with BEGIN:VCARD.
     */
    private int mBackupMaxCount;
    private int mCompletedCount;
    private boolean mIsCancel;
    private boolean mIsPause;
    private DeduplicationHelper mDeduplicationHelper;

    private Object mLock = new Object();
    private Uri mBackupFileUri;
    /**
     * Kept in a field so onCancel can cancel a parse already running in onRestore.
     */
    private VCardParser mVCardParser;
    /**
     * Default used when the scan finds no version line; getContactsCount overwrites it with the
     * last one it sees.
     */
    private String mVCardVersion = VCARD_VERSION_V21;

    private boolean existSameRawContact(VCardEntry entry) {
        return mDeduplicationHelper.existSameRawContact(entry);
    }

    // Counts the vCard entries in the file and remembers the last version line seen.
    private int getContactsCount(Uri uri) {
        int count = 0;
        InputStream inputStream = null;
        try {
            inputStream = mContentResolver.openInputStream(uri);
            // ISO-8859-1 maps every byte to one char, so the line scan never fails on decoding,
            // whatever the file's text encoding.
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "ISO-8859-1"));
            String nextLine = reader.readLine();
            // Counting happens only if the very first line is exactly "BEGIN:VCARD"; otherwise 0
            // is returned.
            if ("BEGIN:VCARD".equals(nextLine)) {
                while ((nextLine = reader.readLine()) != null) {
                    if ("END:VCARD".equals(nextLine)) {
                        count++;
                        nextLine = reader.readLine();
                        // Each END:VCARD must be followed directly by BEGIN:VCARD or the scan
                        // stops. For example, BEGIN, VERSION:3.0, FN, END, BEGIN, FN, END,
                        // end-of-file gives count 2 and version "VERSION:3.0", but a blank line
                        // after the first END gives 1.
                        if (!"BEGIN:VCARD".equals(nextLine)) {
                            break;
                        }
                    } else if (VCARD_VERSION_V21.equals(nextLine) || VCARD_VERSION_V30.equals(nextLine) || VCARD_VERSION_V40.equals(nextLine)) {
                        // The last version line wins, so a file with mixed versions is parsed
                        // entirely with the last one found.
                        mVCardVersion = nextLine;
                    }
                }
            }
        } catch (Exception e) {
            // On a read error, the count reached so far is returned.
            LogUtils.w(TAG, "getVcardCount Exception:" + e.toString());
        } finally {
            StreamUtils.closeQuietly(inputStream);
        }
        LogUtils.d(TAG, "vCard version is " + mVCardVersion);
        return count;
    }

    /**
     * Same accounts the backup selection keeps: the visitor-mode pair when supported, else the
     * default local phone pair.
     */
    private Account getDefaultContactAccount() {
        if (VersionUtils.isVisitorModeSupported()) {
            return new Account("Phone", "com.verizon.Phone");
        }
        return new Account("PHONE", "com.android.localphone");
    }

    private VCardParser getVCardParser(final int vCardType) {
        LogUtils.i(TAG, "vCardType = " + vCardType);
        // A type whose two low version bits are 0 picks the 2.1 parser and one whose bits are 1 picks
        // the 3.0 parser, so the later branches are reached only by values this test does not cover.
        if (-1073741824 == vCardType || (vCardType & 3) == 0 || -1073741823 == vCardType || (vCardType & 3) == 1) {
            // Bit 0 then chooses the parser. For example, getVCardType's 3.0 value -1073741823 is
            // 0xC0000001, whose low bits 01 give V30, while the 2.1 value -1073741824 ends in 00
            // and gives V21.
            if ((vCardType & 1) == 0) {
                LogUtils.i(TAG, "VCardParser_V21 vCardType = " + vCardType);
                return new VCardParser_V21(vCardType);
            }
            LogUtils.i(TAG, "VCardParser_V30 vCardType = " + vCardType);
            return new VCardParser_V30(vCardType);
        } else if (-1073741822 == vCardType || (vCardType & 2) == 2) {
            LogUtils.i(TAG, "VCardParser_V40 vCardType = " + vCardType);
            return new VCardParser_V40(vCardType);
        } else {
            LogUtils.i(TAG, "VCardParser_V21 ... vCardType = " + vCardType);
            return new VCardParser_V21(vCardType);
        }
    }

    /**
     * Maps the version line found by getContactsCount to a type; an unrecognised string keeps the
     * 2.1 value.
     */
    private int getVCardType() {
        int vCardType = -1073741824;
        if (VCARD_VERSION_V21.equals(mVCardVersion)) {
            vCardType = -1073741824;
        } else if (VCARD_VERSION_V30.equals(mVCardVersion)) {
            vCardType = -1073741823;
        } else if (VCARD_VERSION_V40.equals(mVCardVersion)) {
            vCardType = -1073741822;
        }
        return vCardType;
    }

    /**
     * Resets any constructor state and builds a fresh parser for each call, storing it for
     * onCancel. Every parse failure is logged and not rethrown, so onRestore returns normally.
     */
    private void readOneVCard(InputStream iStream, VCardInterpreter interpreter, final int vCardType) {
        try {
            if (interpreter instanceof VCardEntryConstructor) {
                ((VCardEntryConstructor) interpreter).clear();
            }
            mVCardParser = getVCardParser(vCardType);
            mVCardParser.addInterpreter(interpreter);
            mVCardParser.parse(iStream);
        } catch (final IOException e) {
            LogUtils.w(TAG, "IOException was emitted: " + e.getMessage());
        } catch (final VCardNestedException e) {
            LogUtils.w(TAG, "Nested Exception is found.");
        } catch (final VCardNotSupportedException e) {
            LogUtils.w(TAG, e.toString());
        } catch (final VCardVersionException e) {
            LogUtils.w(TAG, "Appropriate version for this vCard is not found.");
        } catch (final VCardException e) {
            LogUtils.w(TAG, e.toString());
        } catch (final Exception e) {
            LogUtils.w(TAG, e.toString());
        }

    }

    /**
     * Called for entries judged duplicates. It only logs, so a duplicate is never written,
     * although mEntryHandler still counts it.
     */
    private void updateRawContact(VCardEntry entry) {
        LogUtils.i(TAG, "updateRawContact: current do nothing!");
    }

    @Override
    public void onCancel(Bundle data) {
        LogUtils.d(TAG, "onCancel, bundle = " + data);
        // The parser is cancelled so parsing stops. Pause is then cleared before notifyAll, so an
        // onEntryCreated blocked in its wait loop can exit.
        mIsCancel = true;
        if (mVCardParser != null) {
            mVCardParser.cancel();
        }
        mIsPause = false;
        synchronized (mLock) {
            mLock.notifyAll();
            Log.i(TAG, "onCancel mLock.notifyAll()");
        }
    }

    @Override
    public void onContinue(Bundle data) {
        LogUtils.d(TAG, "onContinue, bundle = " + data);
        // Cleared before notifying, so the woken handler's while loop ends instead of waiting
        // again.
        mIsPause = false;
        synchronized (mLock) {
            mLock.notifyAll();
            Log.i(TAG, "onContinue mLock.notifyAll()");
        }
    }

    @Override
    public void onCreate(Context context, BRPluginHandler pluginHandler, BREngineConfig config) {
        super.onCreate(context, pluginHandler, config);
        // Both the resolver and the deduplication helper are created here, so onCreate must run
        // before onPrepare and onRestore.
        mContentResolver = context.getContentResolver();
        mDeduplicationHelper = new DeduplicationHelper(context);
    }

    @Override
    public Bundle onDestroy(Bundle data) {
        Bundle bundle = new Bundle();
        // No resources are held between calls, so only results are reported: 3 when cancelled, 1
        // otherwise, with both counts.
        ProgressHelper.putBRResult(bundle, mIsCancel ? 3 : 1);
        ProgressHelper.putMaxCount(bundle, mBackupMaxCount);
        ProgressHelper.putCompletedCount(bundle, mCompletedCount);
        LogUtils.i(TAG, "onDestroy, bundle = " + bundle);
        return bundle;
    }

    @Override
    public void onPause(Bundle data) {
        LogUtils.d(TAG, "onPause, bundle = " + data);
        // Takes effect in mEntryHandler only after the next entry has been built and handled.
        mIsPause = true;
    }

    @Override
    public Bundle onPrepare(Bundle data) {
        LogUtils.d(TAG, "onPrepare, bundle = " + data);
        backupFileName = getBREngineConfig().getRestoreRootPath() + File.separator + "Contact" + File.separator + "contact.vcf";
        // A file: Uri lets the content resolver open the plain file in both getContactsCount and
        // onRestore.
        mBackupFileUri = Uri.parse("file:" + backupFileName);
        // Also sets mVCardVersion, so onRestore must follow onPrepare; otherwise the 2.1 type is
        // used and mBackupFileUri is null.
        mBackupMaxCount = getContactsCount(mBackupFileUri);
        Bundle bundle = new Bundle();
        ProgressHelper.putMaxCount(bundle, mBackupMaxCount);
        LogUtils.i(TAG, "onPrepare, maxCount = " + mBackupMaxCount);
        return bundle;
    }

    @Override
    public Bundle onPreview(Bundle bundle) {
        // No preview data is offered for restore.
        return null;
    }

    @Override
    public void onRestore(Bundle data) {
        LogUtils.d(TAG, "onRestore, bundle = " + data);
        int vCardType = getVCardType();
        Account account = getDefaultContactAccount();
        VCardEntryConstructor constructor = new VCardEntryConstructor(vCardType, account);
        // The inserting handler is registered before mEntryHandler. A new entry is inserted unless
        // existSameRawContact finds a match, in which case it goes to updateRawContact.
        constructor.addEntryHandler(new ContactsEntryCommitter(mContentResolver) {

            @Override
            public void onEntryCreated(VCardEntry entry) {
                if (!existSameRawContact(entry)) {
                    super.onEntryCreated(entry);
                    return;
                }
                updateRawContact(entry);
            }
        });
        constructor.addEntryHandler(mEntryHandler);
        InputStream inputStream = null;
        try {
            // With no Uri, or a resolver that returns no stream, nothing is parsed and the counts
            // stay as prepared.
            if (mBackupFileUri != null) {
                LogUtils.d(TAG, "start importing one vCard (Uri: " + mBackupFileUri + ")");
                inputStream = mContentResolver.openInputStream(mBackupFileUri);
            }
            if (inputStream != null) {
                readOneVCard(inputStream, constructor, vCardType);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "onRestore, exception: " + e);
        } finally {
            StreamUtils.closeQuietly(inputStream);
        }
    }

    /**
     * Receives every entry the constructor builds, duplicates included. It counts each entry,
     * reports progress, then blocks while paused.
     */
    private VCardEntryHandler mEntryHandler = new VCardEntryHandler() {
        @Override
        public void onEnd() {
            LogUtils.i(TAG, "onEnd, completedCount = " + mCompletedCount + ", maxCount = " + mBackupMaxCount);
        }

        @Override
        public void onEntryCreated(VCardEntry entry) {
            // Counted before the pause check, so progress already includes the entry just handed
            // over.
            mCompletedCount++;
            Bundle updateData = new Bundle();
            ProgressHelper.putMaxCount(updateData, mBackupMaxCount);
            ProgressHelper.putCompletedCount(updateData, mCompletedCount);
            getBRPluginHandler().updateProgress(updateData);
            // The wait is skipped once cancelled, so a late pause cannot block the cancelled
            // parser.
            if (!mIsCancel) {
                synchronized (mLock) {
                    while (mIsPause) {
                        try {
                            Log.i(TAG, "on pause wait lock here");
                            mLock.wait();
                        } catch (InterruptedException e) {
                            LogUtils.e(TAG, "onEntryCreated, InterruptedException: " + e);
                        }
                    }
                }
            }
        }

        @Override
        public void onStart() {
            LogUtils.i(TAG, "onStart");
        }
    };
}
