/*
 * Shows a help screen of question-and-answer entries. The activity creates a preference fragment,
 * hands it a 5G flag read from the launching intent, and swaps it into the content area. The
 * fragment inflates a preference layout, finds two categories, removes the 5G entry when the flag
 * is true, and then fills each category with one info entry per question/answer pair taken from
 * string arrays. setSupport5G has to run before the fragment's onCreate, because onCreate reads
 * the flag and loadQuestions depends on the categories found there.
 */
package com.ixlalor.changeover;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;

import lib.support.ui.preference.InfoPreference;
import lib.support.core.device.carrier.CarrierUtils;
import lib.support.settings.preference.BasePreference;

import com.ixlalor.backuprestore.R;
import com.ixlalor.changeover.utils.VersionUtils;
import com.ixlalor.lib.preference.PreferenceCategory;
import com.ixlalor.lib.preference.PreferenceFragment;

public class QuestionAndAnswer extends BaseActivity {

    public QAFragment qaFragment;

    public static class QAFragment extends PreferenceFragment {

        public String[] switchQuestions = null;
        public String[] switchAnswers = null;
        public String[] backupQuestions = null;
        public String[] backupAnswers = null;
        public PreferenceCategory switchCategory;
        public PreferenceCategory backupRestoreCategory;

        public BasePreference mSupport5gPreference;
        /**
         * Defaults to true, so the 5G entry is removed unless the caller passes false.
         */
        public boolean support5G = true;

        public void setSupport5G(boolean support5G) {
            this.support5G = support5G;
        }

        public final void loadQuestions() {
            // The _vrz switch arrays are chosen only when USV mode is supported and the carrier is
            // not a non-USV one; the backup arrays are the same in both cases.
            boolean isVZW = VersionUtils.isSupportUsvMode() && !CarrierUtils.isNonUsvCarrier(getActivity());
            switchQuestions = getActivity().getResources().getStringArray(
                    isVZW ? R.array.switch_questions_vrz : R.array.switch_questions);
            switchAnswers = getActivity().getResources().getStringArray(
                    isVZW ? R.array.switch_answer_vrz : R.array.switch_answer);
            backupQuestions = getActivity().getResources().getStringArray(R.array.backup_questions);
            backupAnswers = getActivity().getResources().getStringArray(R.array.backup_answer);
            // Entries are added only when both arrays have the same length. The loop stops one
            // short of the length, so the final pair is not shown: with 5 pairs, only indices 0 to
            // 3 become entries.
            if (switchQuestions.length == switchAnswers.length) {
                for (int i = 0; i < switchAnswers.length - 1; i++) {
                    InfoPreference switchPreference = new InfoPreference(getActivity());
                    switchPreference.setTitle(switchQuestions[i]);
                    switchPreference.setSummary((CharSequence) switchAnswers[i]);
                    switchPreference.applySwitchStyle();
                    switchCategory.addPreference(switchPreference);
                }
            }
            // Every backup pair is added, and these entries do not get the switch style.
            if (backupQuestions.length == backupAnswers.length) {
                for (int i = 0; i < backupAnswers.length; i++) {
                    InfoPreference backupPreference = new InfoPreference(getActivity());
                    backupPreference.setTitle(backupQuestions[i]);
                    backupPreference.setSummary((CharSequence) backupAnswers[i]);
                    backupRestoreCategory.addPreference(backupPreference);
                }
            }
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // The fragment's view exists by this point, so the standard list id can be looked up.
            // Setting the divider to null removes separators between rows. The cast requires the
            // host to be a BaseActivity.
            ListView listView = (ListView) getView().findViewById(android.R.id.list);
            listView.setDivider(null);
            BaseActivity activity = (BaseActivity)getActivity();
            activity.setActionBarElevationForListView(listView);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preference_qa);
            // These keys must match preference_qa. The categories must be found before
            // loadQuestions, which adds entries to them.
            switchCategory = (PreferenceCategory) findPreference("switch");
            backupRestoreCategory = (PreferenceCategory) findPreference("backup_restore");
            mSupport5gPreference = (BasePreference) findPreference("key_support_5g");
            // The key_support_5g entry stays on screen only when the flag is false.
            if (support5G) {
                getPreferenceScreen().removePreference(mSupport5gPreference);
            }
            loadQuestions();
        }

    }


    /**
     * Replaces whatever is in R.id.content. With stack true, the change goes on the back stack
     * under a fixed name with an open transition, so back pops it. Otherwise it fades in with no
     * back-stack entry. commitAllowingStateLoss lets the commit run even after state has been
     * saved, though the change may be lost on restore.
     */
    public void  showFragment(Fragment fragment, boolean stack) {
        android.app.FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.content, fragment);
        if (stack) {
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.addToBackStack(":backup_restore:prefs");
        } else {
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        }
        ft.commitAllowingStateLoss();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Devices below Android M use the Lollipop settings theme.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            setTheme(R.style.Lollipop_STYLE_Settings);
        }
        // The theme is set before this call so it is in place before any views are created.
        super.onCreate(savedInstanceState);
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setTitle(R.string.qa_title);
        }

        setContentView(R.layout.layout_question_and_answer);
        qaFragment = new QAFragment();
        // A missing extra counts as true, so the 5G entry is removed.
        qaFragment.setSupport5G(getIntent().getBooleanExtra("support5G", true));
        // Not stacked, so back leaves the activity rather than emptying the container.
        showFragment(qaFragment, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow acts as back; super is still called and its result returned.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

}
