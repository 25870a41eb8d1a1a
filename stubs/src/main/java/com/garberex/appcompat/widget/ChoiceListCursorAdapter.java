// Stand-in for the vendor UI library's ChoiceListCursorAdapter (com.garberex.appcompat): the rows
// of a cursor as the items of a single- or multiple-choice dialog list.
package com.garberex.appcompat.widget;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Cursor adapter of choice items: the label column in android:id/text1, followed on a second line
 * by the summary column when it is given and not empty.
 */
public class ChoiceListCursorAdapter extends CursorAdapter {

    private final int mLayoutResId;
    private final String mLabelColumn;
    private final String mSummaryColumn;

    public ChoiceListCursorAdapter(Context context, Cursor cursor, int layoutResId,
            String labelColumn, String summaryColumn) {
        this(context, cursor, layoutResId, labelColumn, null, summaryColumn, false);
    }

    /**
     * @param isCheckedColumn the column that marks checked rows, read by the list's owner
     * @param isMultiChoice   whether several rows can be checked
     */
    public ChoiceListCursorAdapter(Context context, Cursor cursor, int layoutResId,
            String labelColumn, String isCheckedColumn, String summaryColumn,
            boolean isMultiChoice) {
        super(context, cursor, 0);
        mLayoutResId = layoutResId;
        mLabelColumn = labelColumn;
        mSummaryColumn = summaryColumn;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(mLayoutResId, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView text = view.findViewById(android.R.id.text1);
        String label = cursor.getString(cursor.getColumnIndexOrThrow(mLabelColumn));
        String summary = null;
        if (mSummaryColumn != null) {
            int index = cursor.getColumnIndex(mSummaryColumn);
            summary = index < 0 ? null : cursor.getString(index);
        }
        text.setText(TextUtils.isEmpty(summary) ? label : label + "\n" + summary);
    }

    /**
     * Shows the row as checked (state 2) or not (0) in the list.
     */
    public void setCheckboxState(int state, int position, ListView listView) {
        listView.setItemChecked(position, state == 2);
    }
}
