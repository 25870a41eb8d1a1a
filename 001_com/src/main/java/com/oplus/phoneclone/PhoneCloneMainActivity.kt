package com.oplus.phoneclone

import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import com.oplus.backuprestore.R
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.backuprestore.compat.constant.ConstantCompat
import com.oplus.phoneclone.activity.main.fragment.PhoneCloneMainFragment
import com.oplus.phoneclone.activity.main.fragment.SelectOldPhoneFragment
import com.oplus.phoneclone.activity.main.viewmodel.PhoneCloneViewModel

/**
 * The launcher screen of phone clone. It holds two pages, the home with its two choices
 * ([PhoneCloneMainFragment], page 0) and the choice of the old phone's type
 * ([SelectOldPhoneFragment], page 1); [PhoneCloneViewModel] says which one shows. Started with the
 * new phone action (setup wizard, settings), it opens on the new phone choice.
 */
class PhoneCloneMainActivity : AppCompatActivity() {

    companion object {
        const val TAG = "PhoneCloneMainActivity"
        private const val TAG_MAIN_PAGE = "phone_clone_main"
        private const val TAG_SELECT_OLD_PHONE_PAGE = "select_old_phone"
        private const val PAGE_MAIN = 0
        private const val ACTION_EVENT_NEW_PHONE = 0
    }

    private val viewModel: PhoneCloneViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUtils.d(TAG, "onCreate action=${intent.action}")
        setContentView(R.layout.activity_phone_clone_main)
        setSupportActionBar(findViewById(R.id.toolbar))
        // After a recreation the manager restores both pages itself; adding them again would stack
        // duplicates. The new phone action is also posted only on the first creation, so a
        // rotation does not repeat it.
        if (savedInstanceState == null) {
            val selectPage = SelectOldPhoneFragment()
            // Committed now so that showPage, called from the observer below, finds both pages by
            // tag.
            supportFragmentManager.beginTransaction()
                .add(R.id.fragment_container, PhoneCloneMainFragment(), TAG_MAIN_PAGE)
                .add(R.id.fragment_container, selectPage, TAG_SELECT_OLD_PHONE_PAGE)
                .hide(selectPage)
                .setMaxLifecycle(selectPage, Lifecycle.State.STARTED)
                .commitNow()
            if (intent.action == ConstantCompat.getInstance().phoneCloneAction) {
                viewModel.postActionEvent(ACTION_EVENT_NEW_PHONE)
            }
        }
        // The page starts at 0, so this shows the home as soon as the activity starts, and again
        // after every recreation.
        viewModel.getCurrentPage().observe(this, ::showPage)
    }

    private fun showPage(page: Int) {
        // Without both pages (not yet added or already removed) nothing changes.
        val mainPage = supportFragmentManager.findFragmentByTag(TAG_MAIN_PAGE) as? PhoneCloneMainFragment ?: return
        val selectPage: Fragment = supportFragmentManager.findFragmentByTag(TAG_SELECT_OLD_PHONE_PAGE) ?: return
        LogUtils.d(TAG, "showPage $page")
        val transaction = supportFragmentManager.beginTransaction()
        // The hidden page is held paused, so only the shown page handles back.
        if (page == PAGE_MAIN) {
            transaction.show(mainPage).hide(selectPage)
                .setMaxLifecycle(mainPage, Lifecycle.State.RESUMED).setMaxLifecycle(selectPage, Lifecycle.State.STARTED)
        } else {
            transaction.show(selectPage).hide(mainPage)
                .setMaxLifecycle(selectPage, Lifecycle.State.RESUMED).setMaxLifecycle(mainPage, Lifecycle.State.STARTED)
        }
        transaction.commitNow()
        supportActionBar?.setDisplayHomeAsUpEnabled(page != PAGE_MAIN)
        // Only the home is told it is shown again; page 1 gets no such call.
        if (page == PAGE_MAIN) {
            mainPage.onPageSelected()
        }
    }

    /**
     * The old phone's type was picked on page 1 and its screen opens: coming back, the home shows
     * its two choices again.
     */
    fun onOldPhoneTypeSelected() {
        LogUtils.d(TAG, "onOldPhoneTypeSelected")
        viewModel.switchPage(PAGE_MAIN)
    }

    /**
     * The up arrow does whatever back does, so page 1 returns to the home the same way.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressedDispatcher.onBackPressed()
        return true
    }
}
