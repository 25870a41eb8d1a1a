// Stand-in for the vendor UI library's AlertController (com.garberex.appcompat): fills an alert
// dialog's window (title, message or list, custom view, up to three buttons) from the layout that
// selectContentView names. COUIAlertController (in the app) builds on it.
package com.garberex.appcompat.dialog.app;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import coui.support.appcompat.R;

/**
 * Controller of one alert dialog. Set its parts (usually through {@link AlertParams#apply}), then
 * call {@link #installContent()} from the dialog's onCreate.
 */
public class AlertController {

    /** Dialog in the middle of the screen. */
    public static final int DIALOG_TYPE_CENTER = 0;
    /** Dialog at the bottom of the screen. */
    public static final int DIALOG_TYPE_BOTTOM = 1;

    private static final int[] BUTTON_IDS = {
            android.R.id.button1, android.R.id.button2, android.R.id.button3};
    private static final int[] BUTTON_WHICH = {
            DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE,
            DialogInterface.BUTTON_NEUTRAL};

    final AppCompatDialog mDialog;
    protected final Window mWindow;

    CharSequence mTitle;
    CharSequence mMessage;
    View mView;
    ListView mListView;
    ListAdapter mAdapter;
    int mCheckedItem = -1;
    ScrollView mScrollView;
    boolean mIsSingleChoice;
    boolean mIsMultiChoice;
    /** Set when a message and a list share the dialog, so both must scroll. */
    boolean mMessageNeedScroll;
    /** Set for dialogs whose height follows screen rotation. */
    boolean mChangeable;
    int mDialogType = DIALOG_TYPE_CENTER;

    final int mListLayout = R.layout.coui_alert_dialog_list;
    final int mListItemLayout = R.layout.coui_select_dialog_item;
    final int mSingleChoiceItemLayout = R.layout.coui_select_dialog_singlechoice;
    final int mMultiChoiceItemLayout = R.layout.coui_select_dialog_multichoice;

    private final CharSequence[] mButtonText = new CharSequence[3];
    private final DialogInterface.OnClickListener[] mButtonListener =
            new DialogInterface.OnClickListener[3];

    public AlertController(Context context, AppCompatDialog di, Window window) {
        mDialog = di;
        mWindow = window;
        di.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Inflates the dialog's layout into its window and fills it.
     */
    public void installContent() {
        mDialog.setContentView(selectContentView());
        setupView();
    }

    /**
     * The layout of the dialog window.
     */
    protected int selectContentView() {
        return R.layout.coui_alert_dialog;
    }

    public int getDialogType() {
        return mDialogType;
    }

    public void setDialogType(int dialogType) {
        mDialogType = dialogType;
    }

    public ListView getListView() {
        return mListView;
    }

    public void setTitle(CharSequence title) {
        mTitle = title;
    }

    public void setMessage(CharSequence message) {
        mMessage = message;
    }

    public void setView(View view) {
        mView = view;
    }

    /**
     * Sets a button: whichButton is one of DialogInterface.BUTTON_POSITIVE, _NEGATIVE, _NEUTRAL.
     */
    public void setButton(int whichButton, CharSequence text, DialogInterface.OnClickListener listener) {
        for (int i = 0; i < BUTTON_WHICH.length; i++) {
            if (BUTTON_WHICH[i] == whichButton) {
                mButtonText[i] = text;
                mButtonListener[i] = listener;
                return;
            }
        }
        throw new IllegalArgumentException("Button does not exist");
    }

    protected void setupView() {
        ViewGroup parentPanel = mWindow.findViewById(R.id.parentPanel);
        setupTitle(parentPanel.findViewById(R.id.topPanel));
        setupContent(parentPanel.findViewById(R.id.contentPanel));
        setupCustom(parentPanel.findViewById(R.id.customPanel));
        setupButtons(parentPanel.findViewById(R.id.buttonPanel));
        if (mListView != null && mAdapter != null) {
            mListView.setAdapter(mAdapter);
            if (mCheckedItem > -1) {
                mListView.setItemChecked(mCheckedItem, true);
                mListView.setSelection(mCheckedItem);
            }
        }
    }

    private void setupTitle(ViewGroup topPanel) {
        if (TextUtils.isEmpty(mTitle)) {
            topPanel.setVisibility(View.GONE);
            return;
        }
        TextView title = topPanel.findViewById(R.id.alertTitle);
        title.setText(mTitle);
    }

    /**
     * Shows the message in the scroll view. Without a message, a list takes the scroll view's
     * place; with one, the list is left for the list panel, which subclasses fill.
     */
    protected void setupContent(ViewGroup contentPanel) {
        mScrollView = contentPanel.findViewById(R.id.scrollView);
        TextView message = contentPanel.findViewById(android.R.id.message);
        mMessageNeedScroll = mMessage != null && mListView != null;
        if (mMessage != null) {
            message.setText(mMessage);
            return;
        }
        mScrollView.removeView(message);
        if (mListView != null) {
            int index = contentPanel.indexOfChild(mScrollView);
            contentPanel.removeViewAt(index);
            contentPanel.addView(mListView, index, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            contentPanel.setVisibility(View.GONE);
        }
    }

    private void setupCustom(ViewGroup customPanel) {
        if (mView == null) {
            customPanel.setVisibility(View.GONE);
            return;
        }
        FrameLayout custom = customPanel.findViewById(android.R.id.custom);
        custom.addView(mView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Shows the buttons that have a text; a click tells the button's listener, then dismisses.
     */
    protected void setupButtons(ViewGroup buttonPanel) {
        boolean any = false;
        for (int i = 0; i < BUTTON_IDS.length; i++) {
            Button button = buttonPanel.findViewById(BUTTON_IDS[i]);
            if (TextUtils.isEmpty(mButtonText[i])) {
                button.setVisibility(View.GONE);
                continue;
            }
            any = true;
            button.setText(mButtonText[i]);
            button.setVisibility(View.VISIBLE);
            final int index = i;
            button.setOnClickListener(v -> {
                if (mButtonListener[index] != null) {
                    mButtonListener[index].onClick(mDialog, BUTTON_WHICH[index]);
                }
                mDialog.dismiss();
            });
        }
        if (!any) {
            buttonPanel.setVisibility(View.GONE);
        }
    }
}
