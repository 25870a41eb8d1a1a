/*
 * Builds an in-memory contacts provider from raw_contacts and data tables plus views that stand in
 * for the contacts and raw_contact_entities URIs. It fills the provider with three contacts of
 * different account types and runs the contacts backup plugin into a vCard file. The file is
 * parsed with the vCard 2.1 parser to check names and phones. Then one contact is removed, and the
 * restore plugin must re-add only that one.
 */
package com.ixlalor.plugins.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.android.vcard.VCardConfig;
import com.android.vcard.VCardEntry;
import com.android.vcard.VCardEntryConstructor;
import com.android.vcard.VCardEntryHandler;
import com.android.vcard.VCardParser_V21;
import com.ixlalor.backup.sdk.v2.common.host.BREngineConfig;
import com.ixlalor.backup.sdk.v2.host.listener.ProgressHelper;
import com.ixlalor.plugins.PluginRun;
import com.ixlalor.plugins.SqlProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/** Contacts of writable accounts are backed up as vCards that parse back to the same data. */
@RunWith(RobolectricTestRunner.class)
public class ContactsPluginTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The trigger gives each raw contact a contact_id equal to its own _id, so every raw contact
     * is its own aggregated contact. The contacts view lists those ids for rows not marked
     * deleted. The entities view joins every raw contact with each of its data rows, under the
     * column names the plugin reads.
     */
    public static SqlProvider contactsProvider() {
        return new SqlProvider(ContactsContract.AUTHORITY,
                "CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, contact_id INTEGER, account_name TEXT,"
                        + " account_type TEXT, deleted INTEGER DEFAULT 0, raw_contact_is_read_only INTEGER DEFAULT 0)",
                "CREATE TRIGGER aggregate AFTER INSERT ON raw_contacts BEGIN"
                        + " UPDATE raw_contacts SET contact_id = new._id WHERE _id = new._id; END",
                "CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, mimetype TEXT, data1, data2,"
                        + " data3, data4, data5, data6, data7, data8, data9, data10, data11, data12, data13, data14,"
                        + " data15, data_version INTEGER DEFAULT 0, is_primary INTEGER DEFAULT 0,"
                        + " is_super_primary INTEGER DEFAULT 0, res_package TEXT, data_sync1, data_sync2, data_sync3,"
                        + " data_sync4)",
                "CREATE VIEW view_raw_contacts AS SELECT * FROM raw_contacts",
                "CREATE VIEW contacts AS SELECT DISTINCT contact_id AS _id FROM raw_contacts WHERE deleted = 0",
                "CREATE VIEW entities AS SELECT r._id AS _id, r.contact_id AS contact_id, r.deleted AS deleted,"
                        + " 0 AS starred, 0 AS raw_contact_is_user_profile, r.account_name AS account_name,"
                        + " r.account_type AS account_type, NULL AS data_set, r.account_type AS"
                        + " account_type_and_data_set, 0 AS dirty, NULL AS sourceid, 1 AS version, d._id AS data_id,"
                        + " d.data1 AS data1, d.data2 AS data2, d.data3 AS data3, d.data4 AS data4, d.data5 AS data5,"
                        + " d.data6 AS data6, d.data7 AS data7, d.data8 AS data8, d.data9 AS data9, d.data10 AS data10,"
                        + " d.data11 AS data11, d.data12 AS data12, d.data13 AS data13, d.data14 AS data14,"
                        + " d.data15 AS data15, d.data_version AS data_version, d.is_primary AS is_primary,"
                        + " d.is_super_primary AS is_super_primary, d.mimetype AS mimetype, d.res_package AS"
                        + " res_package, d.data_sync1 AS data_sync1, d.data_sync2 AS data_sync2, d.data_sync3 AS"
                        + " data_sync3, d.data_sync4 AS data_sync4 FROM raw_contacts r JOIN data d ON"
                        + " d.raw_contact_id = r._id")
                .table("contacts", "contacts").table("raw_contacts", "raw_contacts").table("data", "data")
                .table("raw_contact_entities", "entities");
    }

    /**
     * Adds one raw contact with account name a and the given type, a structured-name row, and a
     * mobile phone row marked primary.
     */
    public static void addContact(SqlProvider provider, String accountType, String family, String given, String phone) {
        provider.db.execSQL("INSERT INTO raw_contacts (account_name, account_type) VALUES ('a', ?)",
                new Object[] {accountType});
        // last_insert_rowid() is still the new raw contact's _id here, since the trigger only
        // updates.
        provider.db.execSQL("INSERT INTO data (raw_contact_id, mimetype, data1, data2, data3) VALUES"
                + " (last_insert_rowid(), 'vnd.android.cursor.item/name', ?, ?, ?)",
                new Object[] {given + " " + family, given, family});
        // After the name insert, last_insert_rowid() points at the data row, so the phone row
        // finds its raw contact with max(_id) instead; data2 2 is Phone.TYPE_MOBILE, which the
        // check below expects.
        provider.db.execSQL("INSERT INTO data (raw_contact_id, mimetype, data1, data2, is_primary) SELECT"
                + " max(_id), 'vnd.android.cursor.item/phone_v2', ?, 2, 1 FROM raw_contacts", new Object[] {phone});
    }

    @Test
    public void backsUpWritableContactsAsVCards() throws Exception {
        SqlProvider provider = contactsProvider();
        // A contact with a null account type is backed up.
        addContact(provider, null, "Müller", "Jürgen", "+49 30 1234");
        addContact(provider, "com.google", "Synced", "Skip", "1");
        addContact(provider, "com.android.localphone", "Doe; Jr", "Jane", "555");

        ContactsBackupPlugin plugin = new ContactsBackupPlugin();
        BREngineConfig config = PluginRun.config(tmp.getRoot().getPath(), null);
        plugin.onCreate(RuntimeEnvironment.getApplication(), new PluginRun(), config);
        Bundle args = PluginRun.args(config, null);
        // Three contacts were added but preview counts 2; the contact of the second account type
        // is left out, and the two vCard entries below are the other two, in insert order.
        assertEquals(2, ProgressHelper.getMaxCount(plugin.onPreview(args)));
        plugin.onPrepare(args);
        plugin.onBackup(args);
        assertEquals(2, ProgressHelper.getCompletedCount(plugin.onDestroy(args)));

        List<VCardEntry> entries = parse(new File(tmp.getRoot(), "Contact/contact.vcf"));
        assertEquals(2, entries.size());
        assertEquals("Jürgen Müller", entries.get(0).getDisplayName());
        assertEquals("Müller", entries.get(0).getNameData().getFamily());
        VCardEntry.PhoneData phone = entries.get(0).getPhoneList().get(0);
        // Spaces are stripped from the number on the way into the vCard; the type and the primary
        // flag carry over.
        assertEquals(new VCardEntry.PhoneData("+49301234", Phone.TYPE_MOBILE, null, true), phone);
        // A semicolon in the family name survives escaping in the vCard name field.
        assertEquals("Doe; Jr", entries.get(1).getNameData().getFamily());
        assertNull(entries.get(1).getEmailList());

        // Restore into a phone that already has one of the two contacts: only the other is added.
        provider.db.execSQL("DELETE FROM data WHERE raw_contact_id IN (SELECT _id FROM raw_contacts"
                + " WHERE account_type = 'com.android.localphone')");
        provider.db.execSQL("DELETE FROM raw_contacts WHERE account_type = 'com.android.localphone'");
        ContactsRestorePlugin restore = new ContactsRestorePlugin();
        restore.onCreate(RuntimeEnvironment.getApplication(), new PluginRun(),
                PluginRun.config(null, tmp.getRoot().getPath()));
        // The restore counts both entries in the file as its maximum and reports both as
        // completed, though only one is new.
        assertEquals(2, ProgressHelper.getMaxCount(restore.onPrepare(args)));
        restore.onRestore(args);
        assertEquals(2, ProgressHelper.getCompletedCount(restore.onDestroy(args)));
        try (android.database.Cursor c = provider.db.rawQuery("SELECT r.account_name, d.data3, p.data1 FROM"
                + " raw_contacts r JOIN data d ON d.raw_contact_id = r._id AND d.mimetype LIKE '%/name' JOIN data p"
                + " ON p.raw_contact_id = r._id AND p.mimetype LIKE '%/phone_v2' ORDER BY r._id", null)) {
            // Three rows means the two contacts still present plus one re-added, so the contact
            // already on the phone was not inserted twice; the newest row carries account name
            // PHONE.
            assertEquals(3, c.getCount());
            c.moveToLast();
            assertEquals("PHONE", c.getString(0));
            assertEquals("Doe; Jr", c.getString(1));
            assertEquals("555", c.getString(2));
        }
    }

    /**
     * Parses a vCard 2.1 file into entries in file order; the handler only collects each entry as
     * the constructor finishes it.
     */
    static List<VCardEntry> parse(File file) throws Exception {
        List<VCardEntry> entries = new ArrayList<>();
        VCardEntryConstructor constructor = new VCardEntryConstructor(VCardConfig.VCARD_TYPE_V21_GENERIC);
        constructor.addEntryHandler(new VCardEntryHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onEntryCreated(VCardEntry entry) {
                entries.add(entry);
            }

            @Override
            public void onEnd() {
            }
        });
        VCardParser_V21 parser = new VCardParser_V21(VCardConfig.VCARD_TYPE_V21_GENERIC);
        parser.addInterpreter(constructor);
        try (InputStream in = new FileInputStream(file)) {
            parser.parse(in);
        }
        return entries;
    }
}
