/*
 * Builds one list preference in code that lets the user pick where backups are stored. The choice
 * is read from and written through SDCardUtils rather than the preference's own storage, and the
 * summary shows the label of the chosen entry.
 */
package com.ixlalor.changeover;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceScreen;
import android.view.MenuItem;

import com.ixlalor.backuprestore.R;
import com.ixlalor.backuprestore.activity.BasePreferenceActivity;
import com.ixlalor.backuprestore.utils.SDCardUtils;

/**
 * Settings of the older app: where backups are kept (phone storage or memory card).
 */
public class SettingsActivity extends BasePreferenceActivity {
    /**
     * Key of the storage list; no value is persisted under it.
     */
    public static final String KEY_STORAGE = "storage_location";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(this);
        ListPreference storage = new ListPreference(this);
        storage.setKey(KEY_STORAGE);
        // Keeps the preference from writing its value to the default shared preferences, since
        // SDCardUtils holds the setting.
        storage.setPersistent(false);
        storage.setTitle(R.string.op_settings_storage);
        storage.setEntries(new CharSequence[]{getString(R.string.op_settings_storage_phone), getString(R.string.op_settings_storage_sdcard)});
        // Values are the setting's ints as strings, in the same order as the labels; picking the
        // second label gives the string form of STORAGE_SDCARD, which the listener parses back to
        // an int.
        storage.setEntryValues(new CharSequence[]{String.valueOf(SDCardUtils.STORAGE_PHONE), String.valueOf(SDCardUtils.STORAGE_SDCARD)});
        storage.setValue(String.valueOf(SDCardUtils.getStorageSetting(this)));
        storage.setSummary(storage.getEntry());
        // The value is set before the summary is read, because getEntry looks up the label of the
        // current value.
        storage.setOnPreferenceChangeListener((preference, value) -> {
            SDCardUtils.saveStorageSetting(this, Integer.parseInt((String) value));
            storage.setValue((String) value);
            storage.setSummary(storage.getEntry());
            return true;
        });
        screen.addPreference(storage);
        setPreferenceScreen(screen);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
