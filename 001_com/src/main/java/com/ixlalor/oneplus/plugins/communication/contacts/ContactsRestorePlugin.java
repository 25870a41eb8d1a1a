/*
 * Imports contacts from a contact.vcf file into the local phone account. onPrepare, which
 * onPreview reuses, resolves the file path under the restore root and scans the file once to count
 * its entries and note its VERSION line. onRestore picks a parser for that version and builds an
 * entry constructor with two handlers. The first inserts each parsed entry unless the
 * deduplication helper already finds a matching raw contact; the second reports progress and
 * blocks while paused. onCancel stops the active parser, and onDestroy deletes the file and
 * reports the result code and counts.
 */
package com.ixlalor.oneplus.plugins.communication.contacts;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import backup.framework.core.contacts.vcard.VCardDowngradeHelper;
import common.base.transfer.version.VersionInfo;
import com.ixlalor.plugins.contacts.ContactsEntryCommitter;
import com.ixlalor.plugins.contacts.DeduplicationHelper;
import com.oplus.backuprestore.common.utils.FileUtils;
import com.oplus.backuprestore.common.utils.Logger;

import com.android.vcard.VCardConfig;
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
import com.ixlalor.backup.sdk.v2.component.BRPluginHandler;
import com.ixlalor.backup.sdk.v2.component.plugin.RestorePlugin;
import com.ixlalor.backup.sdk.v2.host.listener.BRListener;
import com.ixlalor.changeover.utils.VersionUtils;
import com.ixlalor.oneplus.utils.CheckUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ContactsRestorePlugin extends RestorePlugin {
    public static final String TAG = "ContactsRestorePlugin";
    /**
     * These three lines are matched exactly, whole line, by getContactsCount to detect the file's
     * version.
     */
    public static final String VCARD_VERSION_V21="VERSION:2.1";
    public static final String VCARD_VERSION_V30="VERSION:3.0";
    public static final String VCARD_VERSION_V40="VERSION:4.0";
    public String backupFileName;
    public int mBackupMaxCount;
    /**
     * Stays 2.1 when the scan finds no version line; every version line overwrites it, so the last
     * one seen wins.
     */
    public String mVCardVersion = VCARD_VERSION_V21;
    public ContentResolver mContentResolver;
    public DeduplicationHelper mDeduplicationHelper;
    public boolean mIsCancel;
    public boolean mIsPause;
    public int mCompletedCount;
    public Object mLock = new Object();
    public VCardParser mVCardParser;
    public Uri mBackupFileUri;
    /**
     * Registered after the committer, so progress for an entry is reported after its insert
     * decision. Its callbacks run inside parse, so waiting here holds up the whole parse while
     * paused.
     */
    public VCardEntryHandler mEntryHandler = new VCardEntryHandler() {
        @Override
        public void onStart() {
            Logger.info(TAG, "onStart");
        }

        @Override
        public void onEnd() {
            Logger.info(TAG, "onEnd");
        }

        @Override
        public void onEntryCreated(VCardEntry entry) {
            mCompletedCount++;
            Bundle bundle = new Bundle();
            BRListener.ProgressConstants.Helper.putMaxCount(bundle, mBackupMaxCount);
            BRListener.ProgressConstants.Helper.putCompletedCount(bundle, mCompletedCount);
            getBRPluginHandler().updateProgress(bundle);
            // Once cancelled, the pause wait is skipped so the parser is not blocked again.
            if (!mIsCancel) {
                synchronized (mLock) {
                    while (mIsPause) {
                        try {
                            Log.i(TAG, "on pause wait lock here");
                            mLock.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    };

    private void updateRawContact(VCardEntry entry) {
        Logger.info(TAG, "updateRawContact: current do nothing!");
    }

    private boolean existSameRawContact(VCardEntry entry) {
        return mDeduplicationHelper.existSameRawContact(entry);
    }

    /**
     * Matches either the generic constant or the version test from VCardConfig; a type that fits
     * none of them falls back to the 2.1 parser.
     */
    private VCardParser getVCardParser(int vCardType) {
        Logger.info(TAG, "vCardType = " + vCardType);
        if (VCardConfig.VCARD_TYPE_V21_GENERIC == vCardType || VCardConfig.isVersion21(vCardType)) {
            Logger.info(TAG, "VCardParser_V21 vCardType = " + vCardType);
            return new VCardParser_V21(vCardType);
        } else if(VCardConfig.VCARD_TYPE_V30_GENERIC == vCardType || VCardConfig.isVersion30(vCardType)){
            Logger.info(TAG, "VCardParser_V30 vCardType = " + vCardType);
            return new VCardParser_V30(vCardType);
        } else if(VCardConfig.VCARD_TYPE_V40_GENERIC == vCardType || VCardConfig.isVersion40(vCardType)) {
            Logger.info(TAG, "VCardParser_V40 vCardType = " + vCardType);
            return new VCardParser_V40(vCardType);
        } else {
            Logger.info(TAG, "VCardParser_V21 ... vCardType = " + vCardType);
            return new VCardParser_V21(vCardType);
        }
    }

    private Account getDefaultContactAccount() {
        return new Account("PHONE", "com.android.localphone");
    }

    /**
     * Reads lines as ISO-8859-1, which maps every byte to one char, so the ASCII markers match
     * whatever the content encoding. Cards are counted only if the first line is exactly
     * BEGIN:VCARD, and counting stops at the first END:VCARD not directly followed by BEGIN:VCARD.
     * E.g. two back-to-back cards give 2, but a blank line between them gives 1. On an exception
     * the count so far is returned.
     */
    private int getContactsCount(Uri uri){
        InputStream inputStream = null;
        int count = 0;
        try{
            inputStream = mContentResolver.openInputStream(uri);
            InputStreamReader isr = new InputStreamReader(inputStream, "ISO-8859-1");
            BufferedReader b = new BufferedReader(isr);
            String line=b.readLine();
            if("BEGIN:VCARD".equals(line)){
                while(true){
                    line=b.readLine();
                    if(line == null){
                        break;
                    }
                    if(VCARD_VERSION_V21.equals(line)||VCARD_VERSION_V30.equals(line)|| VCARD_VERSION_V40.equals(line)){
                        mVCardVersion = line;
                        continue;
                    }
                    if("END:VCARD".equals(line)){
                        count++;
                        line=b.readLine();
                        if("BEGIN:VCARD".equals(line)){
                            continue;
                        }
                        break;
                    }
                }
            }

        }catch(Exception e){
            Logger.error(TAG,"getVcardCount Exception:"+e.toString());
        }finally{
            if(inputStream != null){
                try{
                    inputStream.close();
                }catch(IOException e){
                    e.printStackTrace();
                }
            }
        }
        Logger.d(TAG,"vCard version is " + mVCardVersion);
        return count;
    }

    @Override
    public void onCancel(Bundle params) {
        Logger.d(TAG, "onCancel, bundle = " + params);
        // The flag is set before the parser is cancelled; clearing pause and notifying then
        // releases an entry handler waiting in onEntryCreated.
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
    public void onContinue(Bundle params) {
        Logger.d(TAG, "onContinue, bundle = " + params);
        mIsPause = false;
        synchronized (mLock) {
            mLock.notifyAll();
            Log.i(TAG, "onContinue mLock.notifyAll()");
        }
    }

    @Override
    public void onCreate(Context applicationContext, BRPluginHandler brPluginHandler) {
        super.onCreate(applicationContext, brPluginHandler);
        // The same resolver serves the count scan, the file stream in onRestore and the
        // committer's inserts.
        mContentResolver = applicationContext.getContentResolver();
        mDeduplicationHelper = new DeduplicationHelper(applicationContext);
    }

    @Override
    public Bundle onDestroy(Bundle params) {
        Logger.d(TAG, "onDestroy, bundle = " + params);
        //恢复完成，删除临时contact.vcf文件
        FileUtils.deleteFileOrFolder(new File(backupFileName));
        Bundle result = new Bundle();
        // 3 when onCancel ran, otherwise 1, matching the backup side's codes.
        BRListener.ProgressConstants.Helper.putBRResult(result, mIsCancel ? 3 : 1);
        BRListener.ProgressConstants.Helper.putMaxCount(result, mBackupMaxCount);
        BRListener.ProgressConstants.Helper.putCompletedCount(result, mCompletedCount);
        return result;
    }

    @Override
    public void onPause(Bundle params) {
        Logger.d(TAG, "onPause, bundle = " + params);
        // Only sets the flag; the next onEntryCreated callback does the blocking.
        mIsPause = true;
    }

    @Override
    public Bundle onPrepare(Bundle params) {
        Logger.d(TAG, "onPrepare, bundle = " + params);
        String dirPath = getBREngineConfig(params).getRestoreRootPath() + File.separator + "Contact";
        // Swaps the path segment when the paired side lacks root-path support or is iOS, so the
        // file is looked for under the alternate directory.
        dirPath = !CheckUtils.isPairedSupportRootPathOPBackup() || CheckUtils.isPairedIos() ? dirPath.replace("Backup/ChangeOver", "opbackup/ChangeOver") : dirPath;
        backupFileName = dirPath + File.separator + "contact.vcf";

        FileUtils.prepareFile(new File(backupFileName));

        // A file: URI lets the same openInputStream call read the file both here and in onRestore.
        mBackupFileUri = Uri.parse("file:"+backupFileName);
        mBackupMaxCount = getContactsCount(mBackupFileUri);
        Bundle result = new Bundle();
        BRListener.ProgressConstants.Helper.putMaxCount(result, mBackupMaxCount);
        return result;
    }

    @Override
    public Bundle onPreview(Bundle params) {
        Logger.d(TAG, "onPreview, bundle = " + params);
        // Preview re-runs the whole prepare step, including the path resolution and the count
        // scan.
        return onPrepare(params);
    }

    /**
     * Clears any earlier constructor state, then stores a new parser in mVCardParser so onCancel
     * can reach it, and parses the entire stream in one call. Every exception is logged and
     * swallowed, so onRestore always returns normally.
     */
    private void readOneVCard(InputStream inputStream, VCardInterpreter interpreter, int vCardType) {
        try {
            if (interpreter instanceof VCardEntryConstructor) {
                ((VCardEntryConstructor) interpreter).clear();
            }
            mVCardParser = getVCardParser(vCardType);
            mVCardParser.addInterpreter(interpreter);
            mVCardParser.parse(inputStream);
        } catch (IOException e) {
            Logger.error(TAG, "IOException was emitted: " + e.getMessage());
        } catch (VCardNestedException e) {
            Logger.error(TAG, "Nested Exception is found.");
        } catch (VCardNotSupportedException e) {
            Logger.error(TAG, e.toString());
        } catch (VCardVersionException e) {
            Logger.error(TAG, "Appropriate version for this vCard is not found.");
        } catch (VCardException e) {
            Logger.error(TAG, e.toString());
        }catch (Exception e){
            Logger.error(TAG, e.toString());
        }
    }

    /**
     * Maps the scanned version line to a generic type; anything unrecognised stays 2.1.
     */
    private int getVCardType() {
    	int vCardType = VCardConfig.VCARD_TYPE_V21_GENERIC;

        if (VCARD_VERSION_V21.equals(mVCardVersion)) {
            vCardType = VCardConfig.VCARD_TYPE_V21_GENERIC;
        }  else if (VCARD_VERSION_V30.equals(mVCardVersion)) {
            vCardType = VCardConfig.VCARD_TYPE_V30_GENERIC;
        } else if (VCARD_VERSION_V40.equals(mVCardVersion)) {
            vCardType = VCardConfig.VCARD_TYPE_V40_GENERIC;
        }
        return vCardType;
    }

    private void handleIosVcf() {
        VersionInfo version = VersionUtils.getPairedVersion();
        if (version != null && version.isIos()) {
            Logger.d(TAG, "handleIosVcf");
            File vCardFile = new File(backupFileName);
            if (!VCardDowngradeHelper.downgradeVCardTo21(vCardFile)) {
                Logger.w(TAG, "downgradeVCardTo21 error, delete contacts file.");
                vCardFile.delete();
            }
        }
    }

    @Override
    public void onRestore(Bundle params) {
        Logger.d(TAG, "onRestore, bundle = " + params);

        // Depends on onPrepare having set mVCardVersion and mBackupFileUri; without it the URI is
        // null and nothing is read.
        int vCardType = getVCardType();
        Account account = getDefaultContactAccount();
        VCardEntryConstructor vCardEntryConstructor = new VCardEntryConstructor(
                vCardType, account);
        // Phone-number normalisation is turned on only when CheckUtils.isH2() is true.
        if (CheckUtils.isH2()) {
            vCardEntryConstructor.setNormalizePhoneNumber(true);
        }
        // Wraps the committer so an entry reaches the real insert only when no matching raw
        // contact exists; matches go to updateRawContact, which only logs.
        ContactsEntryCommitter contactInsertHandler = new ContactsEntryCommitter(mContentResolver) {
            @Override
            public void onEntryCreated(final VCardEntry entry) {
                boolean existSame = existSameRawContact(entry);
                Logger.info(TAG, "onEntryCreated existSame == " + existSame);
                if (!existSame) {
                    super.onEntryCreated(entry);
                } else {
                    updateRawContact(entry);
                }
            }
        };
        // Handlers are called in the order they are added, so the insert decision comes before the
        // progress update.
        vCardEntryConstructor.addEntryHandler(contactInsertHandler);
        vCardEntryConstructor.addEntryHandler(mEntryHandler);

        InputStream inputStream = null;
        try {
            if(mBackupFileUri != null){
                Logger.d(TAG, "start importing one vCard (Uri: " + mBackupFileUri + ")");
                inputStream = mContentResolver.openInputStream(mBackupFileUri);
            }

            if (inputStream != null) {
                readOneVCard(inputStream, vCardEntryConstructor, vCardType);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    // ignored.
                }
            }
        }
    }

}
