/*
 * Keeps the rows of the sync list and draws them for a list view, finding a row by its type for
 * each update. Callers change a row's check, size, subtitle, state and counts through the setters
 * and read the selection, size and progress back through the getters. They call enterImportMode
 * once the import begins, and getView then draws each row from its item and that one flag. The
 * list passed in is stored as it is, not copied, so changes to its items appear the next time a
 * row is drawn.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.oplus.icloudrestore.R;

import data.SyncListItem;
import utils.LayoutInflaterWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the sync screen's list, one per data type. Rows are addressed by their type (1
 * contacts, 2 photos); a row shows its check box while it can be chosen, a spinner while it loads
 * or imports, and its result once its import ended.
 */
public class DataSyncListAdapter extends BaseAdapter {
    /**
     * These are the row states getView tells apart; any other state shows neither spinner nor
     * result, and shows a check box only before import mode.
     */
    private static final int STATE_IN_PROGRESS = 1;
    private static final int STATE_FAILED = 2;
    private static final int STATE_DONE = 3;

    private final LayoutInflaterWrapper mInflater;
    private final List<SyncListItem> mItems;
    /**
     * Set by enterImportMode; nothing here clears it, so import mode lasts as long as the adapter.
     */
    private boolean mImportMode;

    public DataSyncListAdapter(Context context, LayoutInflaterWrapper inflater, List<SyncListItem> items) {
        mInflater = inflater;
        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public SyncListItem getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row's type serves as its id, so an id stays with its row as long as each type
        // appears once.
        return mItems.get(position).getType();
    }

    /**
     * Searches in list order and returns the first row of that type, or null; with duplicate types
     * each setter touches only the first one.
     */
    private SyncListItem findItem(int type) {
        for (SyncListItem item : mItems) {
            if (item.getType() == type) {
                return item;
            }
        }
        return null;
    }

    /** From now on the rows show their import state instead of their check box. */
    public void enterImportMode() {
        mImportMode = true;
    }

    public boolean hasCheckedItem() {
        return !getCheckedItemTypes().isEmpty();
    }

    /**
     * Types of the checked rows in list order; empty when no row is checked.
     */
    public List<Integer> getCheckedItemTypes() {
        List<Integer> types = new ArrayList<>();
        for (SyncListItem item : mItems) {
            if (item.isChecked()) {
                types.add(item.getType());
            }
        }
        return types;
    }

    /** The bytes of the checked rows. */
    public long getSelectedSize() {
        long size = 0L;
        for (SyncListItem item : mItems) {
            if (item.isChecked()) {
                size += item.getSize();
            }
        }
        return size;
    }

    /** The percentage (0 to 100, as text) of the checked rows' items already imported. */
    public String getProgress() {
        long total = 0L;
        long complete = 0L;
        for (SyncListItem item : mItems) {
            if (item.isChecked()) {
                total += item.getTotalCount();
                // Completed counts are capped at each row's total, so an overshoot cannot push the
                // result past 100: contacts at 50 of 200 and photos at 400 of 300 give 350 of 500,
                // which is "70".
                complete += Math.min(item.getCompleteCount(), item.getTotalCount());
            }
        }
        // With no checked row, or totals of 0, the result is "0" instead of a division by zero;
        // the division rounds down, so 1 of 3 gives "33".
        return String.valueOf(total == 0L ? 0L : complete * 100L / total);
    }

    /** -1 for a type the list does not hold. */
    public int getItemState(int type) {
        SyncListItem item = findItem(type);
        return item != null ? item.getState() : -1;
    }

    public void setItemState(int type, int state) {
        // Each setter changes only the stored item and ignores an unknown type; none of them
        // refreshes the list, so a change shows when rows are next drawn, for example after
        // notifyDataSetChanged.
        SyncListItem item = findItem(type);
        if (item != null) {
            item.setState(state);
        }
    }

    public void setItemChecked(int type, boolean checked) {
        SyncListItem item = findItem(type);
        if (item != null) {
            item.setChecked(checked);
        }
    }

    public void setItemPrepared(int type, boolean prepared) {
        SyncListItem item = findItem(type);
        if (item != null) {
            item.setPrepared(prepared);
        }
    }

    public void setItemSize(int type, long size) {
        SyncListItem item = findItem(type);
        if (item != null) {
            item.setSize(size);
        }
    }

    public void setItemSubtitle(int type, String subtitle) {
        SyncListItem item = findItem(type);
        if (item != null) {
            item.setSubtitle(subtitle);
        }
    }

    public void setItemTotalCount(int type, int count) {
        SyncListItem item = findItem(type);
        if (item != null) {
            item.setTotalCount(count);
        }
    }

    public void setItemCompleteCount(int type, int count) {
        SyncListItem item = findItem(type);
        if (item != null) {
            item.setCompleteCount(count);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its old contents, which is why each widget below is set on every
        // call.
        View view = convertView != null ? convertView : mInflater.inflate(R.layout.icloud_data_sync_list_item, parent);
        SyncListItem item = getItem(position);
        ((ImageView) view.findViewById(R.id.item_icon)).setImageResource(item.getIconRes());
        ((TextView) view.findViewById(R.id.item_title)).setText(item.getTitle());
        ((TextView) view.findViewById(R.id.item_subtitle)).setText(item.getSubtitle());
        int state = item.getState();
        // A result shows only in import mode, and only for a row that ended done or failed.
        boolean ended = mImportMode && (state == STATE_DONE || state == STATE_FAILED);
        CheckBox check = view.findViewById(R.id.item_check);
        check.setChecked(item.isChecked());
        // The check box shows only while a row can still be chosen: before import mode and while
        // it is not loading. The spinner depends on the state alone, so it also shows in import
        // mode.
        check.setVisibility(!mImportMode && state != STATE_IN_PROGRESS ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.item_progress).setVisibility(state == STATE_IN_PROGRESS ? View.VISIBLE : View.GONE);
        TextView result = view.findViewById(R.id.item_state);
        result.setVisibility(ended ? View.VISIBLE : View.GONE);
        // The text is set even while hidden and reads failed for every state but done; since it is
        // visible only when ended, the failed text is seen only on failed rows.
        result.setText(state == STATE_DONE ? R.string.icloud_data_sync_item_done : R.string.icloud_data_sync_item_failed);
        return view;
    }
}
