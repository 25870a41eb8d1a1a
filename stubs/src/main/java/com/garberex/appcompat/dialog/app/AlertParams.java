// Stand-in for the vendor UI library's AlertParams (com.garberex.appcompat): the parts of an alert
// dialog collected by a builder and handed to an AlertController.
package com.garberex.appcompat.dialog.app;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ListAdapter;
import android.widget.SimpleCursorAdapter;

/**
 * Title, message, custom view, buttons and list (plain, single or multiple choice) of a dialog.
 */
public class AlertParams {

    public final Context mContext;
    public CharSequence mTitle;
    public CharSequence mMessage;
    public View mView;
    public CharSequence mPositiveButtonText;
    public DialogInterface.OnClickListener mPositiveButtonListener;
    public CharSequence mNegativeButtonText;
    public DialogInterface.OnClickListener mNegativeButtonListener;
    public CharSequence mNeutralButtonText;
    public DialogInterface.OnClickListener mNeutralButtonListener;

    public CharSequence[] mItems;
    public CharSequence[] mSummaries;
    public ListAdapter mAdapter;
    public Cursor mCursor;
    public String mLabelColumn;
    public String mIsCheckedColumn;
    public boolean[] mCheckedItems;
    public boolean mIsMultiChoice;
    public boolean mIsSingleChoice;
    public int mCheckedItem = -1;
    /** Told about a tap on an item of a plain or single-choice list. */
    public DialogInterface.OnClickListener mOnClickListener;
    /** Told about a tap on an item of a multiple-choice list. */
    public DialogInterface.OnMultiChoiceClickListener mOnCheckboxClickListener;

    public AlertParams(Context context) {
        mContext = context;
    }

    public void apply(AlertController dialog) {
        dialog.setTitle(mTitle);
        dialog.setMessage(mMessage);
        dialog.setView(mView);
        if (mPositiveButtonText != null) {
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, mPositiveButtonText, mPositiveButtonListener);
        }
        if (mNegativeButtonText != null) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, mNegativeButtonText, mNegativeButtonListener);
        }
        if (mNeutralButtonText != null) {
            dialog.setButton(DialogInterface.BUTTON_NEUTRAL, mNeutralButtonText, mNeutralButtonListener);
        }
        if (mItems != null || mCursor != null || mAdapter != null) {
            createListView(dialog);
        }
    }

    private void createListView(final AlertController dialog) {
        final ListView listView =
                (ListView) LayoutInflater.from(mContext).inflate(dialog.mListLayout, null);
        int itemLayout = mIsMultiChoice ? dialog.mMultiChoiceItemLayout
                : mIsSingleChoice ? dialog.mSingleChoiceItemLayout : dialog.mListItemLayout;
        if (mAdapter != null) {
            dialog.mAdapter = mAdapter;
        } else if (mCursor != null) {
            dialog.mAdapter = new SimpleCursorAdapter(mContext, itemLayout, mCursor,
                    new String[]{mLabelColumn}, new int[]{android.R.id.text1}, 0);
        } else {
            dialog.mAdapter = new ArrayAdapter<>(mContext, itemLayout, android.R.id.text1, mItems);
        }
        if (mIsMultiChoice) {
            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            if (mCheckedItems != null) {
                for (int i = 0; i < mCheckedItems.length; i++) {
                    listView.setItemChecked(i, mCheckedItems[i]);
                }
            }
        } else if (mIsSingleChoice) {
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        }
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (mIsMultiChoice) {
                boolean checked = listView.isItemChecked(position);
                if (mCheckedItems != null) {
                    mCheckedItems[position] = checked;
                }
                if (mOnCheckboxClickListener != null) {
                    mOnCheckboxClickListener.onClick(dialog.mDialog, position, checked);
                }
                return;
            }
            if (mOnClickListener != null) {
                mOnClickListener.onClick(dialog.mDialog, position);
            }
            // A plain list closes on a tap; a single-choice list waits for its buttons.
            if (!mIsSingleChoice) {
                dialog.mDialog.dismiss();
            }
        });
        dialog.mCheckedItem = mCheckedItem;
        dialog.mIsSingleChoice = mIsSingleChoice;
        dialog.mIsMultiChoice = mIsMultiChoice;
        dialog.mListView = listView;
    }
}
