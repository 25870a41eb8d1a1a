/*
 * Base activity for the restore screens. onCreate prepares the activity, applies theme overlays,
 * installs a shell layout with a toolbar, and then wraps itself in a FallbackContext. Subclasses
 * call setContentView after super.onCreate, and their layout is inflated into the shell's content
 * frame instead of replacing the shell. A static list collects activities created while
 * CheckUtils.getIsChangeOverFromSetupWizard returns true, so finishAllActivities can close them
 * together. An activity created while it returns false empties that list.
 */
package com.oplus.icloudrestore.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.garberex.appcompat.theme.COUIThemeOverlay;
import com.garberex.appcompat.toolbar.COUIToolbar;
import com.oplus.icloudrestore.R;

import com.oplus.backuprestore.common.utils.Logger;

import j5.ActivityHelper;
import com.ixlalor.oneplus.utils.CheckUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ICloudBaseActivity extends AppCompatActivity {
   /**
    * The list is static and shared by every instance, so entries stay until cleared, and it holds
    * strong references to the activities added.
    */
   public static List<Activity> activityStack = new ArrayList();
   public Context overrideContext;
   public Context themedContext;
   public Object successCallback;

   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      ActivityHelper.prepare(this);
      COUIThemeOverlay.getInstance().applyThemeOverlays(this);
      // Calls super to set the shell, because this class's own setContentView inflates into the
      // shell's content frame, which does not exist yet.
      super.setContentView(R.layout.icloud_activity_base);
      this.initToolbar();
      // When overrideContext is null, the wrapper falls back to this activity for assets,
      // resources, theme and class loader.
      this.themedContext = new ICloudBaseActivity.FallbackContext(this, this.overrideContext);
      boolean res = CheckUtils.getIsChangeOverFromSetupWizard(this);
      if (res) {
         activityStack.add(this);
      } else {
         activityStack.clear();
      }

   }

   public void onNewIntent(Intent intent) {
      super.onNewIntent(intent);
   }

   public void setContentView(int layoutResID) {
      FrameLayout id_content = (FrameLayout)this.findViewById(R.id.id_content);
      LayoutInflater inflater = LayoutInflater.from(this);
      // Needs onCreate to have installed the shell first. Otherwise findViewById returns null and
      // the inflated views are attached to nothing.
      inflater.inflate(layoutResID, id_content);
   }

   public final Context getActivityContext() {
      return this;
   }

   public boolean onOptionsItemSelected(MenuItem item) {
      // Consumes every menu item, including home, so a subclass must override this to act on one.
      return true;
   }

   /**
    * The body is empty, so back presses do nothing unless a subclass overrides this.
    */
   public void onBackPressed() {
   }

   public void finishAllActivities() {
      Iterator iterator = activityStack.iterator();

      while(iterator.hasNext()) {
         Activity activity = (Activity)iterator.next();
         activity.finishAndRemoveTask();
      }

      activityStack.clear();
   }

   public final Context getThemedContext() {
      return this.themedContext;
   }

   public final void initToolbar() {
      COUIToolbar mToolbar = (COUIToolbar)this.findViewById(R.id.tb_icloud);
      if (mToolbar != null) {
         mToolbar.setIsTitleCenterStyle(false);
         this.setSupportActionBar(mToolbar);
         this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      }

   }

   public void notifySuccess() {
      if (this.successCallback != null) {
         Class cl = this.successCallback.getClass();

         try {
            // The callback's onSuccess is looked up and invoked reflectively
            Method depositCallbackMethod = cl.getDeclaredMethod("onSuccess");
            depositCallbackMethod.setAccessible(true);
            depositCallbackMethod.invoke(this.successCallback);
            Logger.d("ICloudBaseActivity", "notifySuccess ");
         } catch (Exception e) {
            Logger.w("ICloudBaseActivity", "notifySuccess , exception:" + e);
         }
      } else {
         Logger.d("ICloudBaseActivity", "mSuccessCallback is null");
      }

   }

   public static class FallbackContext extends ContextWrapper {
      public Context fallbackContext;

      public FallbackContext(Context base, Context fallback) {
         super(base);
         this.fallbackContext = fallback;
      }

      public AssetManager getAssets() {
         return this.fallbackContext != null ? this.fallbackContext.getAssets() : super.getAssets();
      }

      public Resources getResources() {
         return this.fallbackContext != null ? this.fallbackContext.getResources() : super.getResources();
      }

      public Resources.Theme getTheme() {
         return this.fallbackContext != null ? this.fallbackContext.getTheme() : super.getTheme();
      }

      public ClassLoader getClassLoader() {
         return this.fallbackContext != null ? this.fallbackContext.getClassLoader() : super.getClassLoader();
      }
   }
}
