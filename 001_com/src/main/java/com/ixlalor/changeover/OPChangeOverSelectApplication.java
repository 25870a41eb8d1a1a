/*
 * Shows a checkable list of apps parsed from an intent string, lets the user choose which apps and
 * which app data to include, and reports the chosen size and count through a static listener.
 * onCreate starts an ActivityLoader, and the onPreload, onLoading and onLoaded hooks show a
 * spinner, parse the intent into AppData entries and running counters, then bind the list. The
 * adapter works on the same AppData list the activity owns. Every click path updates
 * selectedAppCount, selectedDataCount, selectedSize and allSelected in place and then refreshes
 * the summary. On back, each package's choices are written to SelectionStore as two-character flag
 * strings, which parseIntent reads on the next visit.
 */
package com.ixlalor.changeover;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import base.foundation.app.loader.ActivityLoader;
import base.foundation.app.selection.SelectionStore;
import com.oplus.backuprestore.common.utils.SizeFormatter;
import com.oplus.backuprestore.common.utils.Logger;
import com.ixlalor.backuprestore.R;
import com.ixlalor.changeover.utils.VersionUtils;
import com.ixlalor.oneplus.utils.CheckUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds the parsed app list and the counters that the summary texts and the menu title are built
 * from.
 */
public class OPChangeOverSelectApplication extends BaseActivity {
    public AppListAdapter adapter;
    /**
     * Drives the menu title: true shows unselect all, false shows select all. It is recomputed
     * with isAllSelected after most changes and forced by selectAll and deselectAll.
     */
    public boolean allSelected;
    public List<AppData> appList;
    /**
     * Set from VersionUtils in parseIntent; getView hides each row's data area unless it is true.
     */
    public boolean aboveOnePlusOS30;
    public TextView describeText;
    public TextView emptyText;
    /**
     * Default check state from the isChecked extra, true when absent. It is used only while no
     * selection has been saved yet.
     */
    public boolean initialChecked;
    public boolean isChangeOver;
    /**
     * When true, onLoaded shows the empty text instead of the list and no options menu is
     * inflated.
     */
    public boolean noBackupData;
    public RelativeLayout contentContainer;
    public ActivityLoader loader;
    public ListView listView;
    public ProgressBar loadingView;
    public boolean menuReady;
    public TextView selectCountText;
    public TextView selectSizeText;
    /**
     * Static, so it outlives any single activity instance; saveSelection notifies it with the
     * selected size and app count.
     */
    public static OPChangeOverSelectApplication.SelectionListener selectionListener;
    /**
     * Set to true in onCreate before loading starts. When false, data sizes are neither parsed nor
     * counted and data checkboxes stay off.
     */
    public boolean includeAppData;
    /**
     * Running counters kept in step by parseIntent, the row click listeners, selectAll and
     * deselectAll; isAllSelected compares them against totalAppCount.
     */
    public int totalAppCount;
    public int selectedAppCount;
    public int selectedDataCount;
    /**
     * Sum of the apk sizes of checked apps, plus the data sizes of apps whose data is also checked
     * when includeAppData is set.
     */
    public long selectedSize;

    public OPChangeOverSelectApplication() {
        this.aboveOnePlusOS30 = false;
        this.appList = new ArrayList<>();
        this.totalAppCount = 0;
        this.selectedAppCount = 0;
        this.selectedDataCount = 0;
        this.selectedSize = 0L;
    }

    /**
     * Must run after setContentView. The description view stays visible only when the isChangeOver
     * extra was true.
     */
    public final void findViews() {
        this.contentContainer = findViewById(R.id.main_content);
        this.emptyText = (TextView)findViewById(R.id.empty_tv);
        this.describeText = (TextView)findViewById(R.id.discribe_tv);
        this.listView = (ListView)findViewById(R.id.list);
        this.selectCountText = (TextView)findViewById(R.id.ap_select_count_tv);
        this.selectSizeText = (TextView)findViewById(R.id.ap_select_size_tv);
        this.loadingView = (ProgressBar)findViewById(R.id.loading_view);
        if(!this.isChangeOver) {
            this.describeText.setVisibility(View.GONE);
        }

    }

    /**
     * Turns the appBackupInfo extra into AppData entries and seeds the counters and allSelected
     * from them.
     */
    public final void parseIntent() {
        this.initialChecked = this.getIntent().getBooleanExtra("isChecked", true);
        this.aboveOnePlusOS30 = VersionUtils.isAboveOnePlusOS30();
        // entries are "name,package,apkSize,dataSize", separated by '%'
        String info = this.getIntent().getStringExtra("appBackupInfo");
        String[] infos = info.split("%");
        if(infos != null && infos.length != 0) {
            this.noBackupData = false;
        } else {
            this.noBackupData = true;
        }

        for(int i = 0; i < infos.length; ++i) {
            String content = infos[i];
            String[] data = content.split(",");
            // For example "Maps,com.x,1000,500" yields name Maps, package com.x, apkSize 1000 and
            // dataSize 500. Entries with fewer than four comma fields are ignored.
            if(data.length >= 4) {
                String name = data[0];
                String pkg = data[1];
                long appSize;
                long dataSize = 0;
                try {
                    appSize = Long.valueOf(data[2]);
                    // dataSize stays 0 when includeAppData is false, so data never adds to a
                    // total.
                    if(this.includeAppData) {
                        dataSize = Long.valueOf(data[3]);
                    }
                } catch (NumberFormatException ex) {
                    // entries with malformed sizes are skipped
                    continue;
                }

                // Once a selection has been saved, it takes precedence over the isChecked extra. A
                // package with no stored value starts fully checked. "10" means app checked and
                // data unchecked, "11" means both checked, and a value starting with "0" leaves
                // both unchecked.
                if(SelectionStore.isSelectionSaved()) {
                    String savedSelectedValue = (String) SelectionStore.getSelectionMap().get(pkg);
                    if(TextUtils.isEmpty(savedSelectedValue)) {
                        this.appList.add(new OPChangeOverSelectApplication.AppData(name, pkg, appSize, dataSize, true, true));
                    } else {
                        this.appList.add(new OPChangeOverSelectApplication.AppData(name, pkg, appSize, dataSize, savedSelectedValue.startsWith("1"), savedSelectedValue.equals("11")));
                    }
                } else {
                    // No saved selection: app and data both follow initialChecked.
                    this.appList.add(new OPChangeOverSelectApplication.AppData(name, pkg, appSize, dataSize, this.initialChecked, this.initialChecked));
                    this.allSelected = this.initialChecked;
                }
            }
        }

        // Marks the selection as saved, so later parses take the saved-map branch above.
        SelectionStore.setSelectionSaved(true);
        this.totalAppCount = this.appList.size();

        OPChangeOverSelectApplication.AppData app;
        // Counts checked apps and sums their sizes. With includeAppData, the 1000/500 app above
        // adds 1500 when its data is checked and 1000 when it is not. An unchecked app adds
        // nothing, and selectedDataCount only grows for checked apps.
        for(int i = 0; i < this.appList.size(); ++i) {
            app = (OPChangeOverSelectApplication.AppData)this.appList.get(i);
            if(app.appChecked) {
                ++this.selectedAppCount;
                if(this.includeAppData) {
                    if(app.appDataChecked) {
                        ++this.selectedDataCount;
                        this.selectedSize += app.apkSize + app.dataSize;
                    } else {
                        this.selectedSize += app.apkSize;
                    }
                } else {
                    this.selectedSize += app.apkSize;
                }
            }
        }

        this.allSelected = this.isAllSelected();
    }

    /**
     * Refreshes the summary texts first, then binds an adapter over appList itself, so row clicks
     * change the very entries saveSelection later writes.
     */
    public final void setupList() {
        this.updateSummaryViews();
        this.adapter = new AppListAdapter(this, this.appList);
        this.listView.setAdapter(this.adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read before findViews runs, since findViews uses it to decide the description's
        // visibility.
        this.isChangeOver = this.getIntent().getBooleanExtra("isChangeOver", false);
        this.includeAppData = true;
        this.loader = new ActivityLoader(this);
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.oneplus_change_over_select_application_layout);
        this.findViews();
        // Loading starts only after the views are found, because onPreload and onLoaded change
        // their visibility.
        this.loader.startLoading();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action button toggles everything based on allSelected. The adapter is null until
        // setupList has run in onLoaded, and until then a tap changes nothing.
        switch(item.getItemId()) {
            case R.id.action_btn:
                if(this.allSelected) {
                    Logger.info("OPChangeOverSelectApplication", "to uncheck all");
                    if(this.adapter != null) {
                        this.adapter.deselectAll();
                    }
                } else {
                    Logger.info("OPChangeOverSelectApplication", "to check all");
                    if(this.adapter != null) {
                        this.adapter.selectAll();
                    }
                }
                break;
            // The up arrow goes through onBackPressed, so the selection is saved the same way as
            // on a back press.
            case android.R.id.home:
                this.onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Saves after the default back handling. The counters are already current, since every
        // click updates them immediately.
        this.saveSelection();
    }

    /**
     * Builds one entry per package in the form parseIntent reads back, with the first character
     * for the app and the second for its data, so a checked app with unchecked data becomes "10".
     * Then it passes the current size and app count to the listener, if one is set.
     */
    public final void saveSelection() {
        Logger.printList(this.appList);
        HashMap<String, String> result = new HashMap<>(this.appList.size());

        for(int i = 0; i < this.appList.size(); ++i) {
            OPChangeOverSelectApplication.AppData app = (OPChangeOverSelectApplication.AppData)this.appList.get(i);
            // two flags per package: app checked, app data checked
            result.put(app.packageName, (new StringBuffer()).append(app.appChecked?"1":"0").append(app.appDataChecked?"1":"0").toString());
        }

        SelectionStore.saveSelectionMap(result);
        if(selectionListener != null) {
            selectionListener.onSelectionChanged(this.selectedSize, this.selectedAppCount);
        }

    }

    /**
     * The listener set here is the one saveSelection calls; passing null stops notifications.
     */
    public static void setSelectionListener(OPChangeOverSelectApplication.SelectionListener listener) {
        selectionListener = listener;
    }

    /**
     * Parses the intent and returns a placeholder result. The loaded state lives in the fields,
     * not in the returned object.
     */
    @Override
    public Object onLoading() {
        this.parseIntent();
        return new Object();
    }

    /**
     * Hides the content behind the spinner until onLoaded swaps them.
     */
    @Override
    public void onPreload() {
        super.onPreload();
        this.loadingView.setVisibility(View.VISIBLE);
        this.contentContainer.setVisibility(View.INVISIBLE);
    }

    /**
     * Swaps the spinner for either the empty text or the list, binds the list, and only then lets
     * the menu be inflated.
     */
    @Override
    public void onLoaded(Object obj) {
        super.onLoaded(obj);
        this.loadingView.setVisibility(View.INVISIBLE);
        if(this.noBackupData) {
            this.emptyText.setVisibility(View.VISIBLE);
            this.contentContainer.setVisibility(View.GONE);
        } else {
            this.emptyText.setVisibility(View.GONE);
            this.contentContainer.setVisibility(View.VISIBLE);
        }

        this.setupList();
        this.menuReady = true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflated only after loading has finished and there is data. A later
        // invalidateOptionsMenu, such as the one in updateSummaryViews, rebuilds the menu.
        if(this.menuReady && !this.noBackupData) {
            this.getMenuInflater().inflate(R.menu.oneplus_audio_image_select_menu, menu);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Titles the action button from allSelected, so it reads unselect all exactly when
        // everything counts as selected.
        if(this.menuReady && !this.noBackupData) {
            if(this.allSelected) {
                menu.findItem(R.id.action_btn).setTitle(this.getString(R.string.op_unselect_all));
            } else {
                menu.findItem(R.id.action_btn).setTitle(this.getString(R.string.op_select_all));
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Returns null when the package is not installed, because the exception is caught and dr stays
     * null; the row then shows no icon.
     */
    public final Drawable getAppIcon(String pkg) {
        Object dr = null;

        try {
            PackageManager pm = this.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(pkg, 0);
            dr = info.loadIcon(pm);
        } catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
        }

        return (Drawable)dr;
    }

    /**
     * When the CheckUtils.isBRNativeServiceSupport check passes and includeAppData is set, every
     * app and every app's data must be checked; otherwise only the app count matters. With 3 apps,
     * 3 checked and 2 data checked, the first case gives false and the second gives true.
     */
    public final boolean isAllSelected() {
        Logger.info("OPChangeOverSelectApplication", (new StringBuilder()).append("isAllChecked : totalAppCnt = ").append(this.totalAppCount).append(", selectedAppCnt = ").append(this.selectedAppCount).append(", selectedAppDataCnt = ").append(this.selectedDataCount).toString());
        return CheckUtils.isBRNativeServiceSupport(this) && this.includeAppData?this.selectedAppCount == this.totalAppCount && this.selectedDataCount == this.totalAppCount:this.selectedAppCount == this.totalAppCount;
    }

    /**
     * Writes the count and the formatted size texts. Only a count above 1 uses the plural string,
     * so 0 and 1 both use op_item. Invalidating the menu lets onPrepareOptionsMenu pick up a
     * changed allSelected.
     */
    public final void updateSummaryViews() {
        StringBuilder countText = (new StringBuilder()).append(this.getString(R.string.change_over_already_selected)).append(this.selectedAppCount);
        int resId = R.string.op_item;
        if(this.selectedAppCount > 1) {
            resId = R.string.op_items;
        }

        this.selectCountText.setText(countText + this.getString(resId));
        this.selectSizeText.setText(this.getString(R.string.change_over_already_selected) + SizeFormatter.formatSize(this, this.selectedSize));
        this.invalidateOptionsMenu();
    }

    /**
     * Receives the total selected size and the number of checked apps when the selection is saved.
     */
    public interface SelectionListener {
        void onSelectionChanged(long size, int count);
    }

    /**
     * One row's state. The check flags are changed in place by the adapter and read by
     * saveSelection.
     */
    public class AppData {
        public Drawable icon;
        public String name;
        public String packageName;
        public long apkSize;
        public long dataSize;
        public boolean appChecked;
        public boolean appDataChecked;

        public AppData(String n, String p, long app, long dt, boolean aChecked, boolean dChecked) {
            this.name = n;
            this.packageName = p;
            this.apkSize = app;
            this.dataSize = dt;
            this.appChecked = aChecked;
            // Data can start checked only when the CheckUtils check passes and includeAppData is
            // set; otherwise dChecked is ignored.
            this.appDataChecked = CheckUtils.isBRNativeServiceSupport(OPChangeOverSelectApplication.this) && includeAppData ? dChecked:false;
            // The icon is loaded once here, during parsing, and reused on every bind.
            this.icon = OPChangeOverSelectApplication.this.getAppIcon(this.packageName);
        }

        @Override
        public String toString() {
            return "AppData{name=\'" + this.name + '\'' + ", pkg=\'" + this.packageName + '\'' + ", apkSize=" + this.apkSize + ", dataSize=" + this.dataSize + ", isAppChecked=" + this.appChecked + ", isAppDataChecked=" + this.appDataChecked + '}';
        }
    }

    /**
     * Binds AppData rows to list items and keeps the activity's counters in step with each click.
     */
    public class AppListAdapter extends BaseAdapter {
        public LayoutInflater inflater;
        public Context context;
        public List<OPChangeOverSelectApplication.AppData> apps = new ArrayList<>();

        public AppListAdapter(Context context, List<OPChangeOverSelectApplication.AppData> list) {
            this.context = context;
            // Keeps the caller's list reference in place of the empty default, so edits made here
            // reach appList.
            this.apps = list;
            this.inflater = LayoutInflater.from(context);
        }

        /**
         * Checks every app, and also its data when includeAppData and the CheckUtils check both
         * hold. It then recomputes the size from zero rather than adjusting it.
         */
        public void selectAll() {
            int i;
            for(i = 0; i < this.apps.size(); ++i) {
                ((OPChangeOverSelectApplication.AppData)this.apps.get(i)).appChecked = true;
                ((OPChangeOverSelectApplication.AppData)this.apps.get(i)).appDataChecked = OPChangeOverSelectApplication.this.includeAppData && CheckUtils.isBRNativeServiceSupport(OPChangeOverSelectApplication.this);
            }

            OPChangeOverSelectApplication.this.allSelected = true;
            OPChangeOverSelectApplication.this.selectedAppCount = this.apps.size();
            OPChangeOverSelectApplication.this.selectedDataCount = OPChangeOverSelectApplication.this.includeAppData && CheckUtils.isBRNativeServiceSupport(OPChangeOverSelectApplication.this) ? this.apps.size() : 0;
            // Reset before summing. With includeAppData set, apps of 1000/500 and 200/0 give 1700
            // when data gets checked, and 1200 when the CheckUtils check fails.
            OPChangeOverSelectApplication.this.selectedSize = 0L;

            for(i = 0; i < this.apps.size(); ++i) {
                OPChangeOverSelectApplication.AppData ap = (OPChangeOverSelectApplication.AppData)this.apps.get(i);
                if(ap.appChecked) {
                    if(OPChangeOverSelectApplication.this.includeAppData) {
                        if(ap.appDataChecked) {
                            OPChangeOverSelectApplication.this.selectedSize += ap.apkSize + ap.dataSize;
                        } else {
                            OPChangeOverSelectApplication.this.selectedSize += ap.apkSize;
                        }
                    } else {
                        OPChangeOverSelectApplication.this.selectedSize += ap.apkSize;
                    }
                }
            }

            // Updates the summary and menu first; notifyDataSetChanged then redraws the rows from
            // the new flags.
            OPChangeOverSelectApplication.this.updateSummaryViews();
            this.notifyDataSetChanged();
        }

        /**
         * Clears every flag and zeroes all counters and the size directly, with no summing needed.
         */
        public void deselectAll() {
            for(int i = 0; i < this.apps.size(); ++i) {
                ((OPChangeOverSelectApplication.AppData)this.apps.get(i)).appChecked = false;
                ((OPChangeOverSelectApplication.AppData)this.apps.get(i)).appDataChecked = false;
            }

            OPChangeOverSelectApplication.this.allSelected = false;
            OPChangeOverSelectApplication.this.selectedAppCount = 0;
            OPChangeOverSelectApplication.this.selectedDataCount = 0;
            OPChangeOverSelectApplication.this.selectedSize = 0L;
            OPChangeOverSelectApplication.this.updateSummaryViews();
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return this.apps.size();
        }

        @Override
        public Object getItem(int position) {
            return this.apps.get(position);
        }

        @Override
        public long getItemId(int position) {
            return (long)position;
        }

        /**
         * Reuses the row and its ViewHolder when convertView is given; otherwise it inflates a new
         * row and caches its subviews in the tag.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            OPChangeOverSelectApplication.ViewHolder holder = null;
            View view = convertView;
            if(convertView == null) {
                holder = new OPChangeOverSelectApplication.ViewHolder();
                view = this.inflater.inflate(R.layout.oneplus_application_select_list_item, (ViewGroup)null);
                holder.nameContainer = (RelativeLayout)view.findViewById(R.id.ap_name_container);
                holder.sizeContainer = (RelativeLayout)view.findViewById(R.id.ap_size_container);
                view.findViewById(R.id.divider_top);
                holder.icon = (ImageView)view.findViewById(android.support.coreui.R.id.icon);
                holder.nameText = (TextView)view.findViewById(R.id.name);
                holder.appSizeText = (TextView)view.findViewById(R.id.app_size);
                holder.checkBox = (CheckBox)view.findViewById(R.id.cb);
                holder.sizeText = (TextView)view.findViewById(R.id.ap_size);
                holder.dataCheckBox = (CheckBox)view.findViewById(R.id.ap_data_cb);
                view.setTag(holder);
            } else {
                holder = (OPChangeOverSelectApplication.ViewHolder)view.getTag();
            }

            // Listeners are set again on every bind because they capture this position's AppData
            // and holder; a recycled row would otherwise act on its former item.
            final OPChangeOverSelectApplication.AppData appData = (OPChangeOverSelectApplication.AppData)this.getItem(position);
            final OPChangeOverSelectApplication.ViewHolder capturedHolder = holder;
            holder.icon.setImageDrawable(appData.icon);
            holder.nameText.setText(appData.name);
            // The row size includes data when includeAppData is set, so 1000 + 500 shows 1500.
            holder.appSizeText.setText(SizeFormatter.formatSize(this.context, (OPChangeOverSelectApplication.this.includeAppData?appData.dataSize + appData.apkSize:appData.apkSize)));
            holder.checkBox.setChecked(appData.appChecked);
            holder.sizeText.setText(OPChangeOverSelectApplication.this.getString(R.string.op_application_data) + " " + SizeFormatter.formatSize(this.context, appData.dataSize));
            holder.dataCheckBox.setChecked(appData.appDataChecked);
            // The data area is enabled only while the app is checked.
            holder.sizeContainer.setEnabled(appData.appChecked);
            // The checkboxes take no clicks of their own. Taps go to the containers, whose
            // listeners set the boxes.
            holder.checkBox.setClickable(false);
            holder.checkBox.setBackground((Drawable)null);
            holder.dataCheckBox.setClickable(false);
            holder.dataCheckBox.setBackground((Drawable)null);
            // Hides the data area unless aboveOnePlusOS30, the CheckUtils check and includeAppData
            // all hold.
            if(!OPChangeOverSelectApplication.this.aboveOnePlusOS30 || !CheckUtils.isBRNativeServiceSupport(OPChangeOverSelectApplication.this) || !OPChangeOverSelectApplication.this.includeAppData) {
                holder.sizeContainer.setVisibility(View.GONE);
            }

            holder.nameContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OPChangeOverSelectApplication.AppData current = appData;
                    // Unchecking an app also unchecks its data. Checking an app also checks its
                    // data when app data is included and natively supported; counters follow.
                    current.appChecked = !current.appChecked;
                    capturedHolder.checkBox.setChecked(appData.appChecked);
                    // When unchecking, the size drop reads appDataChecked before it is cleared
                    // below. With 1000/500 and data checked it removes 1500, otherwise 1000.
                    // Clearing the flag afterwards leaves data unchecked whenever its app is.
                    if(!appData.appChecked) {
                        if(OPChangeOverSelectApplication.this.includeAppData) {
                            capturedHolder.sizeContainer.setEnabled(false);
                            capturedHolder.dataCheckBox.setChecked(false);
                            if(appData.appDataChecked) {
                                --OPChangeOverSelectApplication.this.selectedDataCount;
                            }
                        }

                        --OPChangeOverSelectApplication.this.selectedAppCount;
                        OPChangeOverSelectApplication.this.selectedSize -= appData.appDataChecked && OPChangeOverSelectApplication.this.includeAppData?appData.apkSize + appData.dataSize:appData.apkSize;
                        appData.appDataChecked = false;
                        OPChangeOverSelectApplication.this.allSelected = false;
                    } else {
                        // When checking, the data is checked too only if includeAppData and the
                        // CheckUtils check hold, and the added size matches: 1500 or 1000 in the
                        // example.
                        if(OPChangeOverSelectApplication.this.includeAppData && CheckUtils.isBRNativeServiceSupport(OPChangeOverSelectApplication.this)) {
                            capturedHolder.sizeContainer.setEnabled(true);
                            capturedHolder.dataCheckBox.setChecked(true);
                            ++OPChangeOverSelectApplication.this.selectedDataCount;
                        }

                        ++OPChangeOverSelectApplication.this.selectedAppCount;
                        OPChangeOverSelectApplication.this.selectedSize += OPChangeOverSelectApplication.this.includeAppData && CheckUtils.isBRNativeServiceSupport(OPChangeOverSelectApplication.this)?appData.apkSize + appData.dataSize:appData.apkSize;
                        appData.appDataChecked = OPChangeOverSelectApplication.this.includeAppData && CheckUtils.isBRNativeServiceSupport(OPChangeOverSelectApplication.this);
                        // allSelected is recomputed rather than set to true, since other apps may
                        // still be unchecked.
                        OPChangeOverSelectApplication.this.allSelected = OPChangeOverSelectApplication.this.isAllSelected();
                    }

                    OPChangeOverSelectApplication.this.updateSummaryViews();
                }
            });
            // The data toggle is wired only when includeAppData is set.
            if(OPChangeOverSelectApplication.this.includeAppData) {
                holder.sizeContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Ignored while the app is unchecked, so data cannot be counted without
                        // its app. A toggle moves selectedSize by dataSize alone, for example by
                        // 500.
                        if(appData.appChecked) {
                            OPChangeOverSelectApplication.AppData current = appData;
                            current.appDataChecked = !current.appDataChecked;
                            capturedHolder.dataCheckBox.setChecked(appData.appDataChecked);
                            if(!appData.appDataChecked) {
                                --OPChangeOverSelectApplication.this.selectedDataCount;
                                OPChangeOverSelectApplication.this.selectedSize -= appData.dataSize;
                                OPChangeOverSelectApplication.this.allSelected = false;
                            } else {
                                ++OPChangeOverSelectApplication.this.selectedDataCount;
                                OPChangeOverSelectApplication.this.selectedSize += appData.dataSize;
                                OPChangeOverSelectApplication.this.allSelected = OPChangeOverSelectApplication.this.isAllSelected();
                            }

                            OPChangeOverSelectApplication.this.updateSummaryViews();
                        }

                    }
                });
            }

            return view;
        }
    }

    /**
     * Caches one row's subviews in its tag, so getView does not look them up again when the row is
     * reused.
     */
    public static class ViewHolder {
        public ImageView icon;
        public TextView nameText;
        public TextView appSizeText;
        public CheckBox checkBox;
        public TextView sizeText;
        public CheckBox dataCheckBox;
        public RelativeLayout sizeContainer;
        public RelativeLayout nameContainer;
    }
}
