/*
 * Common base for the transfer screens. It styles the action bar, status bar and navigation bar,
 * and reads the isRequestPermissionForOplusSwitch launch extra. When launched from the setup
 * wizard, it records every created screen in a shared static list so exitFromSetupWizard can close
 * them together. On the first resume with content, it hooks the root list or scroll view so the
 * action bar gains a shadow once the content scrolls, and it leaves the preload callbacks empty.
 */
package com.ixlalor.changeover;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ScrollView;

import shared.foundation.app.preload.PreloadCallback;

import com.ixlalor.backuprestore.R;
import com.ixlalor.oneplus.utils.CheckUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 对 Activity 基础属性的封装,在低版本上设置一些 Activity 的常用属性
 */
public class BaseActivity extends Activity implements PreloadCallback {
    /**
     * Set once the root view has been inspected; it stays false when the content view or its first
     * child is missing, so a later onResume tries again.
     */
    public boolean mIsRegister;

    /**
     * Static, so it is shared by every instance and holds references until cleared, either by
     * exitFromSetupWizard or by creating a screen outside the setup-wizard flow.
     */
    public static List<Activity> activities = new ArrayList<Activity>();
    public boolean isRequestPermissionForOplusSwitch = false;

    /**
     * Each recorded activity is finished together with its task, then the list is emptied so those
     * references are released.
     */
    public void exitFromSetupWizard() {
        for (Activity activity : activities) {
            activity.finishAndRemoveTask();
        }
        activities.clear();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Below API 23, the action bar and status bar colours are set by hand here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            final ActionBar actionBar = getActionBar();

            if (actionBar != null) {
                actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.oneplus_contorl_bg_color_appbar_light)));
            }

            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.GRAY);
        }
        if (getActionBar() != null) {
            getActionBar().setTitle(null);
        }
        if (getIntent() != null) {
            // Defaults to false when the extra is absent; the subclass uses it to choose between
            // the switch-only storage flow and the normal permission flow.
            isRequestPermissionForOplusSwitch = getIntent().getBooleanExtra("isRequestPermissionForOplusSwitch", false);
        }
        getWindow().setNavigationBarColor(getResources().getColor(R.color.oneplus_contorl_bg_color_light));

        // Setup-wizard screens hide the up arrow and join the shared list; any other launch
        // empties the list.
        if (CheckUtils.getIsChangeOverFromSetupWizard(this)) {
            if (getActionBar() != null) {
                getActionBar().setDisplayHomeAsUpEnabled(false);
            }
            activities.add(this);
        } else {
            activities.clear();
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        if (mIsRegister) {
            return;
        }

        ViewGroup viewGroup = (ViewGroup) findViewById(android.R.id.content);
        if (viewGroup == null) {
            return;
        }

        // Only the layout root is examined, and it must be a ViewGroup for this cast; lists or
        // scroll views nested deeper get no shadow handling.
        final ViewGroup childViewGroup = (ViewGroup) viewGroup.getChildAt(0);
        if (childViewGroup == null) {
            return;
        }
        if (childViewGroup instanceof ListView) {
            setActionBarElevationForListView((ListView) childViewGroup);
        } else if (childViewGroup instanceof ScrollView) {
            setActionBarElevationForScrollView((ScrollView) childViewGroup);
        }

        mIsRegister = true;
    }

    public void setActionBarElevationForListView(ListView listView) {
        if (listView == null) {
            return;
        }

        final ListView childViewGroup = listView;
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                View firstView = childViewGroup.getChildAt(firstVisibleItem);
                // The shadow appears once the list has moved away from its top and drops to zero
                // when it is back at the start.
                if ((childViewGroup.getFirstVisiblePosition() > 0) ||
                        (firstView != null && firstView.getTop() < 0)) {
                    getActionBar().setElevation(getResources().getDimension(R.dimen.oneplus_contorl_shadow_z5));
                } else {
                    getActionBar().setElevation(0);
                }
            }
        });
    }

    public void setActionBarElevationForScrollView(ScrollView scrollView) {
        if (scrollView == null) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // A scroll offset of exactly zero means the top is showing, so the shadow is
                    // removed; any other offset adds it.
                    if (v.getScrollY() == 0) {
                        getActionBar().setElevation(0);
                    } else {
                        getActionBar().setElevation(getResources().getDimension(R.dimen.oneplus_contorl_shadow_z5));
                    }
                }
            });
        } else {
            // 不处理 android 6.0 以下的 scrollview 的阴影
        }
    }

    @Override
    public void onPreload() {

    }

    @Override
    public Object onLoading() {
        return null;
    }

    @Override
    public void onLoaded(Object result) {

    }
}
