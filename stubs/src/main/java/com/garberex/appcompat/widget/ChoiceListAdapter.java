// Stand-in for the vendor UI library's ChoiceListAdapter (com.garberex.appcompat): items (with an
// optional summary line each) of a single- or multiple-choice dialog list.
package com.garberex.appcompat.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Adapter of choice items; the item layout's android:id/text1 shows the label, followed on a
 * second line by the summary when there is one.
 */
public class ChoiceListAdapter extends BaseAdapter {

    private final Context mContext;
    private final int mLayoutResId;
    private final CharSequence[] mItems;
    private final CharSequence[] mSummaries;
    private final boolean[] mCheckboxStates;
    private final boolean mIsMultiChoice;

    public ChoiceListAdapter(Context context, int layoutResId, CharSequence[] items,
            CharSequence[] summaries) {
        this(context, layoutResId, items, summaries, null, false);
    }

    public ChoiceListAdapter(Context context, int layoutResId, CharSequence[] items,
            CharSequence[] summaries, boolean[] checkboxStates, boolean isMultiChoice) {
        mContext = context;
        mLayoutResId = layoutResId;
        mItems = items;
        mSummaries = summaries;
        mCheckboxStates = checkboxStates;
        mIsMultiChoice = isMultiChoice;
    }

    @Override
    public int getCount() {
        return mItems == null ? 0 : mItems.length;
    }

    @Override
    public CharSequence getItem(int position) {
        return mItems[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(mLayoutResId, parent, false);
        TextView text = view.findViewById(android.R.id.text1);
        CharSequence summary = mSummaries != null && position < mSummaries.length
                ? mSummaries[position] : null;
        text.setText(TextUtils.isEmpty(summary)
                ? mItems[position] : TextUtils.concat(mItems[position], "\n", summary));
        return view;
    }

    /**
     * Shows the item as checked (state 2) or not (0) in the list, and keeps the state for a
     * multiple-choice list.
     */
    public void setCheckboxState(int state, int position, ListView listView) {
        boolean checked = state == 2;
        if (mIsMultiChoice && mCheckboxStates != null && position < mCheckboxStates.length) {
            mCheckboxStates[position] = checked;
        }
        listView.setItemChecked(position, checked);
    }
}
