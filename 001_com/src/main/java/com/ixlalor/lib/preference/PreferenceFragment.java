package com.ixlalor.lib.preference;

/**
 * Fragment of the library's settings screens: shows a preference hierarchy loaded with
 * addPreferencesFromResource, on the platform's preference fragment.
 */
@SuppressWarnings("deprecation")
public class PreferenceFragment extends android.preference.PreferenceFragment {
}
