/*
 * Data list adapter for the backup/restore selection screen, binding group rows with a
 * checked/total count subtitle. In list mode 1 a size string is appended, except for group id "9",
 * which also gets a fixed app-only title. Every bind call goes through bindProgressViewHolder,
 * which first does the base binding.
 */
package com.oplus.backuprestore.activity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.oplus.backuprestore.R;
import com.oplus.backuprestore.common.utils.Logger;
import com.oplus.backuprestore.common.utils.SizeFormatter;
import com.oplus.foundation.activity.adapter.AbstractDataListAdapter;
import com.oplus.foundation.activity.adapter.BaseAdapter;
import com.oplus.foundation.model.AdapterConfig;
import com.oplus.foundation.model.GroupItem;

public class BackupRestoreDataListAdapter extends AbstractDataListAdapter  {

    public BackupRestoreDataListAdapter(Context context, AdapterConfig config,int listMode) {
        super(context, config);
        // Stored after the base constructor; a value of 1 turns on the size suffix in group
        // subtitles.
        this.listMode = listMode;
    }

    @Override
    public void bindProgressViewHolder(BaseAdapter.ProgressViewHolder holder, int position) {
        super.bindProgressViewHolder(holder, position);
        if (holder instanceof BaseAdapter.GroupHolder) {
            final BaseAdapter.GroupHolder groupHolder = (BaseAdapter.GroupHolder) holder;
            GroupItem groupItem = allDataList.get(getGroupIndex(position));
            if (null == groupItem) {
                Logger.error("BackupRestoreDataListAdapter", "onBindViewHolder , groupItem is null , layoutPosition:" + position);
                return;
            }
            if (String.valueOf(9).equals(groupItem.id)) {
                groupHolder.titleView.setText(R.string.backup_app_only);
            }
            // counts[0] is the checked count and counts[1] the total; getSizeSums uses the same
            // order for sizes.
            final int[] counts = getGroupCounts(groupItem);
            int checkedCount = counts[0];
            int totalCount = counts[1];
            // The subtitle is hidden only for an empty group in a non-checkable list; an empty
            // checkable group still shows its count.
            if (totalCount <= 0 && !checkable) {
                groupHolder.subtitleView.setVisibility(View.GONE);
            } else {
                String subTitleText = formatGroupCount(checkedCount, totalCount, groupItem);

                final long[] sizes = getSizeSums(groupItem.dataList);
                String totalSizeStr = SizeFormatter.formatSize(context, sizes[1]);
                String checkedSizeStr = totalSizeStr;
                // With a partial selection the checked size is shown; otherwise the total is. For
                // example, 3 of 5 checked shows sizes[0], while 0 or 5 of 5 shows sizes[1].
                if (checkedCount > 0 && checkedCount != totalCount) {
                    checkedSizeStr = SizeFormatter.formatSize(context, sizes[0]);
                }
                if (listMode == 1
                        && !String.valueOf(9).equals(groupItem.id)) {
                    String sizeCountFormat = "    ";
                    // Four spaces separate count and size; an empty size string shows the scanning
                    // text instead.
                    subTitleText += sizeCountFormat + (TextUtils.isEmpty(checkedSizeStr)
                            ? context.getString(R.string.phone_clone_sub_title_scanning) : checkedSizeStr);
                }
                groupHolder.subtitleView.setVisibility(View.VISIBLE);
                groupHolder.subtitleView.setText(subTitleText);
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder is cast to ProgressViewHolder, so this adapter must only create views of
        // that type.
        bindProgressViewHolder((BaseAdapter.ProgressViewHolder) holder, position);
    }
}
