/*
 * Builds a full-page statement screen by inflating a fixed layout into this LinearLayout. The
 * layout provides statement text, a confirm button, an exit text button, a privacy icon, a divider
 * and a scroll container for custom content. The constructor inflates first through init() and
 * only then applies the styled texts, colours and icon, because every setter writes into the
 * inflated child views. Clicks on both buttons go to one optional OnButtonClickListener. The style
 * id kept at construction lets refresh() re-read the colours and the icon later.
 */
package com.garberex.appcompat.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garberex.appcompat.button.COUIButton;
import com.garberex.appcompat.statement.COUIMaxHeightScrollView;
import com.garberex.appcompat.util.COUIChangeTextUtil;

import coui.support.appcompat.R;

/**
 * This controller how to show appStatement and privacyIcon UI.
 */
public class COUIFullPageStatement extends LinearLayout {
    private TextView mAppStatement;
    private TextView mExitButton;
    private COUIButton mBottomButton;
    private COUIMaxHeightScrollView mScrollText; // statement scroll
    private COUIMaxHeightScrollView mContainer; // container for add custom view
    private Context mContext;

    private ImageView mPrivacyIcon;
    private View mDividerLine;
    private LayoutInflater mLayoutInflater;
    /**
     * Holds either the style set in the layout XML, when non-zero, or defStyleAttr; refresh()
     * reads its resource type name to decide whether it is a theme attribute or a style resource.
     */
    private int mStyle;

    public COUIFullPageStatement(Context context) {
        this(context, null);
    }

    public COUIFullPageStatement(Context context, AttributeSet attrs) {
        // Falls back to the theme attribute couiFullPageStatementStyle, so a themed default style
        // applies when the caller gives none.
        this(context, attrs, R.attr.couiFullPageStatementStyle);
    }

    public COUIFullPageStatement(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public COUIFullPageStatement(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        // A style set in the layout XML wins over defStyleAttr, so refresh() later reloads the
        // same style the view was built with.
        if (attrs != null && attrs.getStyleAttribute() != 0) {
            mStyle = attrs.getStyleAttribute();
        } else {
            mStyle = defStyleAttr;
        }

        // init() must run first, because all the values read below are written into views that
        // exist only after inflation.
        init();
        TypedArray a = mContext.obtainStyledAttributes(attrs,
                R.styleable.COUIFullPageStatement,
                defStyleAttr,
                0);
        final String buttonText = a.getString(R.styleable.COUIFullPageStatement_exitButtonText);
        final String bottomButtonText = a
                .getString(R.styleable.COUIFullPageStatement_bottomButtonText);
        final String appStatement = a.getString(R.styleable.COUIFullPageStatement_appStatement);
        mAppStatement.setText(appStatement);

        // A colour attribute missing from the XML and the style yields 0, which is fully
        // transparent ARGB.
        int exitTextColor = a.getColor(
                R.styleable.COUIFullPageStatement_couiFullPageStatementTextButtonColor, 0);
        mExitButton.setTextColor(exitTextColor);

        int dividerLineColor = a.getColor(
                R.styleable.COUIFullPageStatement_couiFullPageStatementDividerColor, 0);
        mDividerLine.setBackgroundColor(dividerLineColor);

        Drawable drawable = a.getDrawable(
                R.styleable.COUIFullPageStatement_couiFullPageStatementPrivacyIcon);
        mPrivacyIcon.setImageDrawable(drawable);

        int textColor = a.getColor(R.styleable.COUIFullPageStatement_couiFullPageStatementTextColor,
                0);
        mAppStatement.setTextColor(textColor);


        // Button texts are replaced only when the attribute is present, so the layout's own texts
        // otherwise remain; the statement text above is set even when it is null.
        if (bottomButtonText != null) {
            mBottomButton.setText(bottomButtonText);
        }
        if (buttonText != null) {
            mExitButton.setText(buttonText);
        }
        // Called only after all values are read, because the TypedArray must not be used once it
        // has been recycled.
        a.recycle();
    }

    private void init() {
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the layout's views under this LinearLayout, so the
        // lookups below find the new children.
        View mView = mLayoutInflater.inflate(R.layout.coui_full_page_statement, this);
        mAppStatement = (TextView) mView.findViewById(R.id.txt_statement);
        mBottomButton = (COUIButton) mView.findViewById(R.id.btn_confirm);
        mContainer = (COUIMaxHeightScrollView) mView.findViewById(R.id.text_field1);
        mScrollText = (COUIMaxHeightScrollView) mView.findViewById(R.id.scroll_text);
        mExitButton = (TextView) mView.findViewById(R.id.txt_exit);
        mPrivacyIcon = (ImageView) mView.findViewById(R.id.img_privacy_icon);
        mDividerLine = (View) mView.findViewById(R.id.divider_line);
        mContainer.setNestedScrollingEnabled(true);
        COUIChangeTextUtil.adaptFontSize(mAppStatement, 2);
        // Both listeners read mOnButtonClickListener at click time, so a listener set later still
        // takes effect; with none set, clicks do nothing.
        mBottomButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                if (mOnButtonClickListener != null) {
                    mOnButtonClickListener.onBottomButtonClick();
                }
            }
        });
        mExitButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                if (mOnButtonClickListener != null) {
                    mOnButtonClickListener.onExitButtonClick();
                }

            }
        });
    }

    public COUIMaxHeightScrollView getScrollTextView() {
        return mScrollText;
    }

    public TextView getAppStatement() {
        return mAppStatement;
    }


    /**
     * set text for AppStatement
     */
    public void setAppStatement(CharSequence appStatement) {
        mAppStatement.setText(appStatement);
    }

    /**
     * set text for button
     */
    public void setButtonText(CharSequence buttonText) {
        mBottomButton.setText(buttonText);
    }


    /**
     * set text for Exit Button
     */
    public void setExitButtonText(CharSequence buttonText) {
        mExitButton.setText(buttonText);
    }

    /**
     * set listener for button
     */
    public void setButtonListener(OnButtonClickListener onButtonClickListener) {
        this.mOnButtonClickListener = onButtonClickListener;
    }

    private OnButtonClickListener mOnButtonClickListener;


    public interface OnButtonClickListener {
        void onBottomButtonClick();

        void onExitButtonClick();
    }

    /**
     * set custom view
     */
    public void setContainer(View view) {
        // Each call adds one more view to the container; earlier views are not removed.
        mContainer.addView(view);
    }

    /**
     * show or hide PrivacyIcon
     */
    public void isShowPrivacyIcon(boolean isShow) {
        if (isShow) {
            mPrivacyIcon.setVisibility(VISIBLE);
        } else {
            // Hiding uses INVISIBLE rather than GONE, so the icon keeps its space in the layout.
            mPrivacyIcon.setVisibility(INVISIBLE);
        }
    }

    /**
     * set appStatement maxHeight to permit scroll
     */
    public void setStatementMaxHeight(int maxHeight) {
        mScrollText.setMaxHeight(maxHeight);
    }

    /**
     * set text color of Exit button
     */
    public void setExitTextColor(int exitTextColor) {
        mExitButton.setTextColor(exitTextColor);
    }

    /**
     * set picture of privacyIcon
     */
    public void setPrivacyIcon(Drawable drawable) {
        mPrivacyIcon.setImageDrawable(drawable);
    }

    /**
     * set color of dividerLine
     */
    public void setDividerLineColor(int dividerLineColor) {
        mDividerLine.setBackgroundColor(dividerLineColor);
    }

    /**
     * set text color of AppStatement
     */
    public void setAppStatementTextColor(int textColor) {
        mAppStatement.setTextColor(textColor);
    }

    /**
     * Re-reads only the colours and the icon from the stored style, not the texts. An attr id is
     * passed as defStyleAttr and resolved through the current theme; a style id is passed as
     * defStyleRes and applied directly.
     */
    public void refresh() {
        TypedArray a = null;
        String resourceTypeName = getResources().getResourceTypeName(mStyle);
        if ("attr".equals(resourceTypeName)) {
            a = mContext.obtainStyledAttributes(null,
                    R.styleable.COUIFullPageStatement,
                    mStyle,
                    0);
        } else if ("style".equals(resourceTypeName)) {
            a = mContext.obtainStyledAttributes(null,
                    R.styleable.COUIFullPageStatement,
                    0,
                    mStyle);
        }
        // For any other resource type a stays null, and no view is updated.
        if (null != a) {
            int exitTextColor = a.getColor(
                    R.styleable.COUIFullPageStatement_couiFullPageStatementTextButtonColor, 0);
            mExitButton.setTextColor(exitTextColor);

            int dividerLineColor = a.getColor(
                    R.styleable.COUIFullPageStatement_couiFullPageStatementDividerColor, 0);
            mDividerLine.setBackgroundColor(dividerLineColor);

            Drawable drawable = a.getDrawable(
                    R.styleable.COUIFullPageStatement_couiFullPageStatementPrivacyIcon);
            mPrivacyIcon.setImageDrawable(drawable);

            int textColor = a.getColor(
                    R.styleable.COUIFullPageStatement_couiFullPageStatementTextColor, 0);
            mAppStatement.setTextColor(textColor);
            a.recycle();
        }
    }

}
