/*
 * Shows a layout in the base shell with a button that opens HelpLinks.disableHsaUri through a VIEW
 * intent. The toolbar home button and the back key both just finish the activity.
 */
package com.oplus.icloudrestore.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.oplus.icloudrestore.R;

import com.oplus.backuprestore.common.utils.Logger;

import j5.HelpLinks;

public class ICloudDisableHsaActivity extends ICloudBaseActivity {
   public TextView titleView;
   public Button nextButton;

   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.initViews();
   }

   public void onNewIntent(Intent intent) {
      super.onNewIntent(intent);
   }

   public boolean onOptionsItemSelected(MenuItem item) {
      int i = item.getItemId();
      // android.R.id.home is the toolbar's up button, which the base class enables in initToolbar.
      if (i == android.R.id.home) {
         Logger.d("ICloudDisableHsaActivity", "onOptionsItemSelected: back btn.");
         this.exitPage();
         return true;
      } else {
         return super.onOptionsItemSelected(item);
      }
   }

   public void onBackPressed() {
      this.exitPage();
      Logger.d("ICloudDisableHsaActivity", "onBackPressed");
   }

   public final void exitPage() {
      this.finish();
   }

   public void initViews() {
      // Uses the base setContentView, so this layout fills the shell's content frame below the
      // toolbar.
      this.setContentView(R.layout.icloud_disable_hsa2_layout);
      this.nextButton = (Button)this.findViewById(R.id.text_menu_btn_disable_hsa2);
      TextView textViewStep2 = (TextView)this.findViewById(R.id.textview_disable_hsa2_step);
      this.titleView = (TextView)this.findViewById(R.id.title);
      // Removes every " >" from the title, for example "Step 2 >" becomes "Step 2".
      this.titleView.setText(this.titleView.getText().toString().replace(" >", ""));
      this.nextButton.setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
            Activity activity = ICloudDisableHsaActivity.this;
            if (activity != null) {
               Intent intent = new Intent();
               intent.setAction("android.intent.action.VIEW");
               // The VIEW action lets the system pick an app to open the link. startActivity
               // throws if no app can handle it.
               intent.setData(HelpLinks.disableHsaUri);
               activity.startActivity(intent);
            }

         }
      });
   }
}
