/*
 * Lets the user pick which entries of one category to carry over, in a checkable list with a
 * running count and total size. loadFiles turns each FileInfo from FileSelectionHolder.getFiles()
 * into a FileItem and tallies the entries already checked. For type "818092" the entries are cast
 * to AppInfo and shown with app label and icon; other types show a file name and a full path.
 * showList binds the items to FileAdapter, whose taps and select-all actions flip both the
 * FileItem and its source FileInfo and update selectedCount, selectedSize and allSelected. On
 * back, the totals go to the static SelectionListener.
 */
package com.ixlalor.changeover;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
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

import backup.core.app.selection.FileSelectionHolder;
import com.oplus.backuprestore.common.utils.SizeFormatter;
import com.oplus.backuprestore.common.utils.Logger;
import backup.core.common.util.ThumbnailLoader;
import base.foundation.app.loader.ActivityLoader;
import backup.core.data.model.AppInfo;
import backup.core.data.model.FileInfo;

import com.ixlalor.backuprestore.R;
import com.ixlalor.backuprestore.utils.SDCardUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class OPFileSelectActvity extends BaseActivity {
    public Executor executor;
    public ActivityLoader loader;
    public boolean hideSelectAll;
    public ListView listView;
    public TextView selectCountText;
    public ProgressBar loadingView;
    public FileAdapter adapter;
    /**
     * Running tally of checked entries and their summed size. loadFiles seeds both from the
     * incoming check marks, and each tap, selectAll or deselectAll adjusts both together.
     */
    public int selectedCount;
    public long selectedSize;
    /**
     * Number of files taken from the holder; it matches items.size() after loading, because each
     * file adds exactly one FileItem.
     */
    public int totalCount;
    /**
     * Read from the "file_type" extra in loadFiles. showList and getView compare it with "818092"
     * to choose between app rows and file rows.
     */
    public String fileType;
    /**
     * One FileItem per FileInfo, in the holder's order. FileAdapter keeps a reference to this same
     * list rather than a copy.
     */
    public ArrayList<FileItem> items = new ArrayList();
    public List<FileInfo> files = new ArrayList();
    /**
     * True when every entry is checked. It decides both the menu title and whether the action
     * button checks or unchecks everything.
     */
    public boolean allSelected;
    /**
     * Ends with the path separator, so appending a relative FileInfo path yields a full path.
     */
    public String sdcardRoot;
    public RelativeLayout mainContent;
    /**
     * Static, so one listener is shared by every instance of this activity and outlives any single
     * one; setListener replaces it.
     */
    public static SelectionListener listener;
    public View topTips;

    /**
     * Runs from onLoaded after loadFiles has filled items. The adapter exists only from this point
     * on.
     */
    public final void showList() {
        this.loadingView.setVisibility(View.INVISIBLE);
        this.mainContent.setVisibility(View.VISIBLE);

        this.updateSelectionText();
        this.adapter = new FileAdapter(this, this.items);
        this.listView.setAdapter(this.adapter);
        // Only type "818092" shows the top tip and its divider; every other type hides both.
        if (fileType.equals("818092")) {
            this.topTips.setVisibility(View.VISIBLE);
            findViewById(R.id.divider1).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.divider1).setVisibility(View.GONE);
            this.topTips.setVisibility(View.GONE);
        }

    }

    /**
     * Runs only from onBackPressed, which the home button also reaches. With no listener set,
     * nothing is reported.
     */
    public final void notifyResultListener() {
        if (listener != null) {
            listener.onSelectionChanged(this.selectedSize, this.selectedCount, fileType);
        }

    }

    public final void updateSelectionText() {
        // The label is the fixed text followed by the formatted selectedSize.
        // invalidateOptionsMenu makes the framework run onPrepareOptionsMenu again, so the action
        // title follows allSelected.
        this.selectCountText.setText(this.getString(R.string.change_over_already_selected) + SizeFormatter.formatSize(this, this.selectedSize));
        this.invalidateOptionsMenu();
    }

    public final void findViews() {
        this.mainContent = findViewById(R.id.main_content);
        TextView emptyView = findViewById(R.id.empty_tv);
        this.listView = findViewById(R.id.list);
        this.selectCountText = findViewById(R.id.ap_select_count_tv);
        TextView selectSizeTv = findViewById(R.id.ap_select_size_tv);
        this.loadingView = findViewById(R.id.loading_view);
        this.topTips = findViewById(R.id.op_top_tips);
    }

    /**
     * Static synchronized, so calls from any instance lock on the class. Returns null on any
     * failure, for example an uninstalled package, and loadFiles then falls back to the raw title.
     */
    public static synchronized String getPackageLabel(final Context context, final String packageName) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            return packageInfo.applicationInfo.loadLabel(packageManager).toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null when the package is not found. loadFiles then builds the row with the folder
     * icon resource instead.
     */
    public final Drawable getPackageIcon(String packageName) {
        PackageManager pm = this.getPackageManager();

        try {
            ApplicationInfo appconf = pm.getApplicationInfo(packageName, 0);
            return appconf.loadIcon(pm);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed runs first and the listener is told afterwards, so it receives the
        // final size, count and type.
        this.notifyResultListener();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.oneplus_sdcard_file_select_activity);
        this.findViews();
        // The trailing separator lets loadFiles build a full path by plain concatenation: root +
        // "DCIM/a.jpg".
        this.sdcardRoot = SDCardUtils.getInternalSdDirectory(this).getAbsolutePath() + File.separator;
        // This pool is handed to ThumbnailLoader for the list thumbnails. It is created for each
        // instance and shut down in onDestroy.
        this.executor = Executors.newFixedThreadPool(9);
        this.loader = new ActivityLoader(this);
        // Loading starts only after findViews and sdcardRoot are set, because loadFiles reads
        // sdcardRoot and the hooks below use the views.
        this.loader.startLoading();
        if (Build.VERSION.SDK_INT >= 23) {
            // The title comes from the "title" extra and is applied only on API 23 and above.
            String title = this.getIntent().getStringExtra("title");
            this.getActionBar().setTitle(title);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // action_btn exists only when this menu is inflated, which is why onPrepareOptionsMenu
        // checks the same flag before looking it up.
        if (!this.hideSelectAll) {
            this.getMenuInflater().inflate(R.menu.oneplus_audio_image_select_menu, menu);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        // The field is typed as Executor, so it must be cast to shut it down. shutdownNow stops
        // queued thumbnail tasks and interrupts running ones.
        if (this.executor instanceof ExecutorService) {
            ((ExecutorService) this.executor).shutdownNow();
        }
        super.onDestroy();
    }

    @Override
    public void onLoaded(Object result) {
        // The result is not used; showList reads the items field directly.
        this.showList();
    }

    @Override
    public Object onLoading() {
        // The returned list is the items field itself.
        return this.loadFiles();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            this.onBackPressed();
        } else if (itemId == R.id.action_btn) {
            // When every entry is checked, the button clears all of them. Otherwise it checks all
            // of them, including when some were already checked.
            if (this.allSelected) {
                Logger.info("OPFileSelectActvity", "to uncheck all");
                this.adapter.deselectAll();
            } else {
                Logger.info("OPFileSelectActvity", "to check all");
                this.adapter.selectAll();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPreload() {
        // Shows the progress view over the list until showList swaps the two back.
        this.loadingView.setVisibility(View.VISIBLE);
        this.mainContent.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (!this.hideSelectAll) {
            // The title mirrors allSelected, which changes on every toggle and on select-all or
            // deselect-all.
            if (this.allSelected) {
                menu.findItem(R.id.action_btn).setTitle(this.getString(R.string.op_unselect_all));
            } else {
                menu.findItem(R.id.action_btn).setTitle(this.getString(R.string.op_select_all));
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    public final ArrayList<FileItem> loadFiles() {
        Intent intent = this.getIntent();
        fileType = intent.getStringExtra("file_type");
        boolean selectAll = intent.getBooleanExtra("isChecked", true);
        // Each FileItem keeps a reference to its FileInfo, so later check changes are written back
        // through setChecked.
        this.files = FileSelectionHolder.getFiles();
        this.totalCount = this.files.size();
        Iterator iterator = this.files.iterator();

        // The nested loops make a single pass: the inner loop visits each file once, then the
        // method returns.
        while (true) {
            while (true) {
                while (iterator.hasNext()) {
                    FileInfo f = (FileInfo) iterator.next();
                    if (fileType.equals("818092")) {
                        // For this type, every entry must be an AppInfo; any other entry makes the
                        // cast throw ClassCastException.
                        AppInfo app = (AppInfo) f;
                        if (f.isChecked()) {
                            ++this.selectedCount;
                            this.selectedSize += app.getTotalSize();
                        }

                        // Here the title holds a package name. It is used to look up the label and
                        // icon, and the raw title is shown when no label is found.
                        String name = getPackageLabel(this, f.getTitle());
                        Drawable icon = this.getPackageIcon(f.getTitle());
                        if (name == null) {
                            name = f.getTitle();
                        }

                        // A found icon uses the Drawable constructor. Otherwise the folder
                        // resource is used, which leaves item.icon null for getView.
                        if (icon != null) {
                            this.items.add(new FileItem(name, (String) null, icon, app.getTotalSize(), f.isChecked(), f));
                        } else {
                            this.items.add(new FileItem(name, (String) null, R.drawable.oneplus_folder_type_icon, app.getTotalSize(), f.isChecked(), f));
                        }
                    } else {
                        if (f.isChecked()) {
                            ++this.selectedCount;
                            // File entries count f.getSize(), while app entries above count
                            // getTotalSize().
                            this.selectedSize += f.getSize();
                        }

                        String name1 = f.getPath();
                        // Character code 47 is '/'. Only the part after the last '/' is kept, so
                        // "DCIM/a.jpg" becomes "a.jpg". A path such as "/a", where '/' is at index
                        // 0, or "DCIM/", where it is the last character, stays whole.
                        int lastIndex = name1.lastIndexOf(47);
                        if (lastIndex > 0 && lastIndex != name1.length() - 1) {
                            name1 = name1.substring(lastIndex + 1);
                        }

                        // The full path lets ThumbnailLoader read the file, while the shorter name
                        // is what the row displays.
                        this.items.add(new FileItem(name1, this.sdcardRoot + f.getPath(), R.drawable.oneplus_file_type_icon, f.getSize(), f.isChecked(), f));
                    }
                }

                // If 5 files arrive and 3 are checked, allSelected is false. An empty list gives 0
                // == 0, so allSelected is true.
                if (this.selectedCount == this.totalCount) {
                    this.allSelected = true;
                } else {
                    this.allSelected = false;
                }

                return this.items;
            }
        }
    }

    public static void setListener(SelectionListener listener) {
        OPFileSelectActvity.listener = listener;
    }

    /**
     * Caches the row's child views on the row through setTag, so recycled rows skip findViewById.
     */
    public class FileViewHolder {
        public RelativeLayout container;
        public ImageView appIcon;
        public ImageView fileIcon;
        public TextView nameView;
        public CheckBox checkBox;
    }

    /**
     * Shares the activity's items list and writes the selection totals straight into the outer
     * activity's fields.
     */
    public class FileAdapter extends BaseAdapter {
        public Context context;
        public ArrayList<FileItem> items;
        public LayoutInflater inflater;

        public FileAdapter(Context c, ArrayList<FileItem> items) {
            this.context = c;
            this.items = items;
            this.inflater = LayoutInflater.from(c);
        }

        public void selectAll() {
            // selectedSize is reset before the loop, so it becomes the sum of all sizes rather
            // than an addition to the old total. For sizes 10, 20 and 30 it ends at 60 with a
            // count of 3.
            OPFileSelectActvity.this.selectedSize = 0L;

            for (int i = 0; i < this.items.size(); ++i) {
                ((FileItem) this.items.get(i)).checked = true;
                ((FileItem) this.items.get(i)).source.setChecked(true);
                OPFileSelectActvity.this.selectedSize += ((FileItem) this.items.get(i)).size;
            }

            OPFileSelectActvity.this.allSelected = true;
            OPFileSelectActvity.this.selectedCount = this.items.size();
            OPFileSelectActvity.this.updateSelectionText();
            this.notifyDataSetChanged();
        }

        public void deselectAll() {
            // Clears both the FileItem flag and its FileInfo, then zeroes the totals without any
            // summing.
            for (int i = 0; i < this.items.size(); ++i) {
                ((FileItem) this.items.get(i)).checked = false;
                ((FileItem) this.items.get(i)).source.setChecked(false);
            }

            OPFileSelectActvity.this.allSelected = false;
            OPFileSelectActvity.this.selectedCount = 0;
            OPFileSelectActvity.this.selectedSize = 0L;
            OPFileSelectActvity.this.updateSelectionText();
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public FileItem getItem(int position) {
            return this.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return (long) position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final FileItem item = this.getItem(position);
            final FileViewHolder holder;
            // A null convertView means a new row is inflated and its holder attached. Otherwise
            // the holder stored in the tag is reused.
            if (convertView == null) {
                holder = OPFileSelectActvity.this.new FileViewHolder();
                convertView = this.inflater.inflate(R.layout.oneplus_sdcard_file_select_list_item, (ViewGroup) null);
                holder.container = (RelativeLayout) convertView.findViewById(com.ixlalor.backuprestore.R.id.container);
                holder.appIcon = (ImageView) convertView.findViewById(com.ixlalor.backuprestore.R.id.app_icon);
                holder.fileIcon = (ImageView) convertView.findViewById(com.ixlalor.backuprestore.R.id.file_icon);
                holder.nameView = (TextView) convertView.findViewById(com.ixlalor.backuprestore.R.id.name);
                holder.checkBox = (CheckBox) convertView.findViewById(com.ixlalor.backuprestore.R.id.cb);
                convertView.setTag(holder);
            } else {
                holder = (FileViewHolder) convertView.getTag();
            }

            // The CheckBox only displays state. Making it non-clickable lets taps reach the
            // container listener, which does the toggling.
            holder.checkBox.setClickable(false);
            holder.checkBox.setBackground((Drawable) null);
            // Only app rows that found an icon have item.icon set. Every other row uses fileIcon.
            if (item.icon != null) {
                holder.fileIcon.setVisibility(View.INVISIBLE);
                holder.appIcon.setVisibility(View.VISIBLE);
                holder.appIcon.setImageDrawable(item.icon);
            } else {
                holder.fileIcon.setVisibility(View.VISIBLE);
                holder.appIcon.setVisibility(View.INVISIBLE);
                if (!OPFileSelectActvity.this.fileType.equals("818092")) {
                    // The file thumbnail is loaded on the activity's pool, using the full path
                    // stored in item.path.
                    ThumbnailLoader.load(item.title, holder.fileIcon, this.context, item.path, OPFileSelectActvity.this.executor);
                } else {
                    // App rows without their own icon show the resource chosen in loadFiles.
                    holder.fileIcon.setImageDrawable(this.context.getDrawable(item.iconRes));
                }
            }

            holder.nameView.setText(item.title);
            holder.checkBox.setChecked(item.checked);
            // A new listener is attached on every bind and captures this position's item and
            // holder, so a recycled row toggles the entry it currently shows.
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    item.checked = !item.checked;
                    item.source.setChecked(item.checked);
                    holder.checkBox.setChecked(item.checked);
                    Logger.info("OPFileSelectActvity", "sdcard file ischecked ? " + item.checked);
                    // If 2 of 3 entries are checked with a total of 30 and an unchecked entry of
                    // size 10 is tapped, the count becomes 3 and the size 40. The count then
                    // equals getCount(), so allSelected becomes true.
                    if (item.checked) {
                        ++OPFileSelectActvity.this.selectedCount;
                        OPFileSelectActvity.this.selectedSize += item.size;
                    } else {
                        --OPFileSelectActvity.this.selectedCount;
                        OPFileSelectActvity.this.selectedSize -= item.size;
                    }

                    if (FileAdapter.this.outerActivity().selectedCount == FileAdapter.this.getCount()) {
                        OPFileSelectActvity.this.allSelected = true;
                    } else {
                        OPFileSelectActvity.this.allSelected = false;
                    }

                    // This refreshes the label and menu title. The listener is not told here, only
                    // on back.
                    OPFileSelectActvity.this.updateSelectionText();
                }
            });
            return convertView;
        }

        final OPFileSelectActvity outerActivity() {
            return OPFileSelectActvity.this;
        }
    }

    /**
     * Holds what a row displays plus its source FileInfo. checked mirrors source.isChecked()
     * because every change updates both.
     */
    public class FileItem {
        public String title;
        public String path;
        public Drawable icon;
        public int iconRes;
        public long size;
        public boolean checked;
        public FileInfo source;

        /**
         * Leaves icon null, which sends getView down the fileIcon branch.
         */
        public FileItem(String title, String path, int iconRes, long size, boolean checked, FileInfo s) {
            this.title = title;
            this.path = path;
            this.iconRes = iconRes;
            this.size = size;
            this.checked = checked;
            this.source = s;
        }

        /**
         * Leaves iconRes at 0. getView never reads it, because icon is set.
         */
        public FileItem(String title, String path, Drawable icon, long size, boolean checked, FileInfo s) {
            this.title = title;
            this.path = path;
            this.icon = icon;
            this.size = size;
            this.checked = checked;
            this.source = s;
        }
    }

    /**
     * Receives the selected size, the count and the file type when the user leaves the screen.
     */
    public interface SelectionListener {
        void onSelectionChanged(long size, int count, String fileType);
    }
}
