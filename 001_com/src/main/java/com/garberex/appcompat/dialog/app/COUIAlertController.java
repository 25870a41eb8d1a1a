/*
 * Extends the base alert controller to build two dialog styles: a center dialog (dialog type 0)
 * and a bottom dialog with its own layout. It keeps both fitted to the screen and the navigation
 * bar. setupView sizes the window, adds bottom spacing and window flags, sets background clipping
 * and changeable height, then defers to the base setup. ComponentCallbacks rerun the sizing steps
 * on configuration changes, and for bottom dialogs a ContentObserver posts to BottomSpaceHandler
 * so updateSpaceHeight reruns when the manual navigation-bar setting changes. Shared state is the
 * window attributes plus mIsValidateNavigationBar, which isNavigationBarShow writes and
 * spaceHeight reads. Nested classes add choice-list adapters and click handling, a plain scroll
 * view subclass, and a list view that can clip to rounded top corners.
 */
package com.garberex.appcompat.dialog.app;

import android.app.Activity;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.garberex.appcompat.widget.COUIAlertLinearLayout;
import com.garberex.appcompat.widget.COUIButtonBarLayout;
import com.garberex.appcompat.widget.ChoiceListAdapter;
import com.garberex.appcompat.widget.ChoiceListCursorAdapter;

import coui.support.appcompat.R;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * COUI AlertController.<br/>
 */
public class COUIAlertController extends AlertController {

    private static final String TAG = "COUIAlertController";

    /**
     * Hidden private window flag that suppresses the window move animation.
     */
    private static final int PRIVATE_FLAG_NO_MOVE_ANIMATION = 0x00000040;

    /**
     * Hidden private window flag that marks the window as a bottom alert dialog.
     */
    private static final int PRIVATE_FLAG_BOTTOM_ALERT_DIALOG = 0x01000000;
    private Context mContext;
    /**
     * Set as a side effect of isNavigationBarShow. It is false when either navigation-bar setting
     * reads -1, or when an override reports the bar hidden. While it is false, spaceHeight returns
     * 0.
     */
    private boolean mIsValidateNavigationBar;
    /**
     * Window flags that updateWindowAttributes clears, that updateWindowFlag clears for centered
     * windows, and that updateWindowFlag adds when the navigation bar shows under a
     * bottom-anchored dialog.
     */
    private static final int FULL_SCREEN_FLAG = -2147482112;
    private int mButtonColor;
    /**
     * Value of a navigation-bar secure setting that isNavigationBarShow treats as invalid.
     */
    private static final int DOCKED_INVALID = -1;
    /**
     * Window type that isSystemDialog accepts alongside the two platform overlay types.
     */
    private static final int TYPE_SYSTEM_LONG_SHOT = 2303;
    /**
     * Watches the manual navigation-bar setting for non-center dialogs. It is registered in
     * observeHideNavigationBar and unregistered when the content panel detaches.
     */
    private ContentObserver mObserver;
    private Handler mHandler;
    /**
     * Registered when the content panel attaches; set to null once it is unregistered on detach.
     */
    private ComponentCallbacks mComponentCallbacks;
    /**
     * Set by setOverrideNavAppear. When true, mIsNavShow takes the place of the secure settings
     * inside isNavigationBarShow.
     */
    private boolean mIsOverrideNavAppear;
    private boolean mIsNavShow;

    /**
     * Moves navigation-setting changes onto a recompute of the bottom space. Both message codes
     * lead to the same updateSpaceHeight call, so the result depends only on the settings read at
     * that moment, not on which code was sent.
     */
    private static final class BottomSpaceHandler extends Handler {

        private static final int MSG_ADD_BOTTOM_SPACE = 1;

        private static final int MSG_REMOVE_BOTTOM_SPACE = 2;

        private WeakReference<COUIAlertController> mController;

        public BottomSpaceHandler(COUIAlertController controller) {
            mController = new WeakReference<>(controller);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ADD_BOTTOM_SPACE:
                case MSG_REMOVE_BOTTOM_SPACE:
                    // The controller travels in msg.obj, as the observer in the constructor sends
                    // it.
                    COUIAlertController controller = (COUIAlertController) msg.obj;
                    controller.updateSpaceHeight();
                    break;
            }
        }
    }

    /**
     * Builds the settings observer and the configuration callbacks before mContext and mHandler
     * are assigned. Both only run after they are registered, by which point those fields are set.
     * It then reads the button color used by setupButtons.
     */
    public COUIAlertController(Context context, AppCompatDialog di, Window window) {
        super(context, di, window);
        // mHandler is not created yet, so the observer is notified without a handler
        mObserver = new ContentObserver(mHandler) {
            @Override
            public void onChange(boolean selfChange) {
                // A missing setting reads as -1 and so sends the remove message; only an explicit
                // 0 sends the add message.
                int manualHideNavBar = Settings.Secure.getInt(mContext.getContentResolver(),
                        "manual_hide_navigationbar", -1);
                if (manualHideNavBar == 0) {
                    mHandler.sendMessage(Message.obtain(mHandler,
                            BottomSpaceHandler.MSG_ADD_BOTTOM_SPACE,
                            COUIAlertController.this));
                } else {
                    mHandler.sendMessage(Message.obtain(mHandler,
                            BottomSpaceHandler.MSG_REMOVE_BOTTOM_SPACE,
                            COUIAlertController.this));
                }
            }
        };
        // Reruns window sizing, bottom space, background clipping and changeable height, so a
        // rotation or other configuration change refits the dialog. Low-memory events are ignored.
        mComponentCallbacks = new ComponentCallbacks() {
            @Override
            public void onConfigurationChanged(Configuration newConfig) {
                updateWindowAttributes();
                updateSpaceHeight();
                updateBg();
                updateForChangeableDialog();
            }

            @Override
            public void onLowMemory() {

            }
        };
        mContext = context;
        mHandler = new BottomSpaceHandler(this);

        // Button color comes from the theme attribute, falling back to the color resource when the
        // theme does not define it. It is applied to the first two buttons of bottom dialogs.
        TypedArray ta = mContext.obtainStyledAttributes(
                new int[]{R.attr.couiCenterAlertDialogButtonTextColor});
        mButtonColor = ta.getColor(0, mContext.getResources().getColor(
                R.color.coui_bottom_alert_dialog_button_text_color));
        ta.recycle();
    }

    @Override
    protected int selectContentView() {
        // Center dialogs keep the base layout; every other dialog type uses the bottom alert
        // layout.
        return isCenterDialog() ? super.selectContentView() : R.layout.coui_bottom_alert_dialog;
    }

    /**
     * Sizes and places the window from the real display size, treating width smaller than height
     * as portrait. For example, a real size of 2400x1080 is landscape, so the width is min(1080,
     * widthPixels) and the height is the fixed central max height. In both orientations the
     * shorter screen side bounds the width.
     */
    private void updateWindowAttributes() {
        Point size = getScreenSize();
        boolean isPortrait = size.x < size.y;
        DisplayMetrics dm =  mContext.getResources().getDisplayMetrics();
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        // Flags are cleared on every pass; updateWindowFlag may add them back later in
        // updateSpaceHeight.
        mWindow.clearFlags(FULL_SCREEN_FLAG);
        if(isCenterDialog()){
            lp.windowAnimations = R.style.Animation_COUI_Dialog_Alpha;
            if(isPortrait){
                lp.width = Math.min(size.x, dm.widthPixels);
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            }else{
                lp.width = Math.min(size.y, dm.widthPixels);
                lp.height = mContext.getResources().getDimensionPixelSize(
                        R.dimen.alert_dialog_central_max_height);
            }
            mWindow.setGravity(Gravity.CENTER);
            mWindow.setAttributes(lp);
        }else{
            // Bottom dialogs sit at the bottom only in portrait. In landscape they are centered
            // and sized like a center dialog, which makes isGravityCenter true and zeroes the
            // bottom space later.
            lp.windowAnimations = R.style.COUIDialogAnimation;
            if(isPortrait) {

                mWindow.setGravity(Gravity.BOTTOM);
                lp.width = Math.min(size.x, dm.widthPixels);
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                // On Android R and later in full screen, the window fits only status-bar insets on
                // every side but the bottom. The decor view also strips navigation-bar insets, so
                // content reaches the bottom edge and the bottom space view supplies the gap
                // instead.
                if (isFullScreen() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    lp.setFitInsetsTypes(WindowInsets.Type.statusBars());
                    lp.setFitInsetsSides(WindowInsets.Side.all() & ~WindowInsets.Side.BOTTOM);
                    lp.setFitInsetsIgnoringVisibility(true);
                    mWindow.getDecorView().setOnApplyWindowInsetsListener(
                            new View.OnApplyWindowInsetsListener() {
                            @Override
                            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                                WindowInsets.Builder builder = new WindowInsets.Builder(insets);
                                builder.setInsets(WindowInsets.Type.navigationBars(), Insets.NONE);
                                return builder.build();
                            }
                        });
                }
            }else {
                mWindow.setGravity(Gravity.CENTER);
                lp.width = Math.min(size.y, dm.widthPixels);
                lp.height = mContext.getResources().getDimensionPixelSize(
                        R.dimen.alert_dialog_central_max_height);
            }
            mWindow.setAttributes(lp);
        }
    }

    /**
     * getRealSize reports the whole display, including areas taken by system bars, unlike the
     * DisplayMetrics size used alongside it.
     */
    private Point getScreenSize() {
        Point size = new Point();
        WindowManager wm =
                (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getRealSize(size);
        return size;
    }

    private boolean isCenterDialog(){
        return getDialogType() == 0;
    }

    /**
     * Registers the settings observer for every non-center dialog, even in multi-window mode. It
     * only resizes the space and sets the hidden private flags when the dialog is bottom-style and
     * full screen.
     */
    private void addBottomSpace() {
        if (!isCenterDialog()) {
            observeHideNavigationBar();
        }
        if (!needAddBottomView()) {
            return;
        }
        updateSpaceHeight();
        WindowManager.LayoutParams attrs = mWindow.getAttributes();
        addPrivateFlag(attrs);
        mWindow.setAttributes(attrs);
    }

    private void observeHideNavigationBar(){
        // notifyForDescendants is false, so only changes to this exact setting URI are reported.
        mContext.getContentResolver().registerContentObserver(
                Settings.Secure.getUriFor("manual_hide_navigationbar"), false, mObserver);
    }

    /**
     * Returns the bottom space in pixels. It is 0 outside full screen or under center gravity.
     * Otherwise it is the navigation bar height when the bar shows, or the bottom padding dimen
     * when it is hidden, and 0 when the settings were flagged invalid. isNavigationBarShow must
     * run before mIsValidateNavigationBar is read, because it refreshes that flag.
     */
    private int spaceHeight(){
        if(!isFullScreen()){
            return 0;
        }
        int result;
        if(isGravityCenter()){
            result = 0;
        }else {
            result = isNavigationBarShow() ? navigationBarHeight() : mContext.getResources().
                    getDimensionPixelSize(R.dimen.alert_dialog_padding_bottom);
        }
        return mIsValidateNavigationBar ? result : 0;
    }

    private int navigationBarHeight() {
        Resources res = mContext.getResources();
        // Looks up the platform's navigation bar height dimen by name.
        int resourceId = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return res.getDimensionPixelSize(resourceId);
    }

    /**
     * Decides whether the navigation bar shows, and refreshes mIsValidateNavigationBar as it goes.
     * Without platform support it returns false and leaves the flag untouched; an override returns
     * mIsNavShow directly.
     */
    private boolean isNavigationBarShow() {
        boolean supportNavBar = supportNavigationBar();
        if (!supportNavBar) {
            return false;
        }
        if (mIsOverrideNavAppear) {
            mIsValidateNavigationBar = mIsNavShow;
            return mIsNavShow;
        }
        int hideNavBarEnable =
                Settings.Secure.getInt(mContext.getContentResolver(),
                "hide_navigationbar_enable", 0);
        int manualHideNavBar =
                Settings.Secure.getInt(mContext.getContentResolver(),
                "manual_hide_navigationbar", 0);
        // For example, hide_navigationbar_enable=1 with manual_hide_navigationbar=-1 flags the
        // settings invalid, and the result is false because manual is not 0.
        mIsValidateNavigationBar = (hideNavBarEnable != DOCKED_INVALID
                && manualHideNavBar != DOCKED_INVALID);
        // An enable value of 0 means shown whatever the manual value is. An enable value of 1
        // means shown only when the manual value is 0. Any other enable value, including -1, means
        // hidden.
        return hideNavBarEnable == 0 || (hideNavBarEnable == 1 && manualHideNavBar == 0);
    }

    /**
     * Checks the emulator main-keys property first: "1" means no navigation bar and "0" means one
     * exists. Any other value, or any reflection failure, falls back to the framework
     * config_showNavigationBar boolean, which counts as false when that resource is not found.
     */
    private boolean supportNavigationBar() {
        Resources res = mContext.getResources();
        final int resourceId = res.getIdentifier("config_showNavigationBar", "bool", "android");
        boolean hasNavigationBarById = false;
        if (resourceId > 0) {
            hasNavigationBarById = res.getBoolean(resourceId);
        }

        try {
            Class<?> sysPropliesClass = Class.forName("android.os.SystemProperties");
            Method getMethod = sysPropliesClass.getMethod("get" ,String.class);
            String mainKeys = (String) getMethod.invoke(
                    sysPropliesClass, new Object[]{"qemu.hw.mainkeys"});
            if ("1".equals(mainKeys)) {
                return false;
            } else if ("0".equals(mainKeys)) {
                return true;
            }

        } catch (Exception e) {
            Log.d(TAG, "fail to get navigation bar status message is " + e.getMessage());
        }
        return hasNavigationBarById;
    }

    private boolean isGravityCenter() {
        // Compares the exact gravity value that updateWindowAttributes set, so a bottom dialog
        // centered in landscape counts as centered.
        return mWindow.getAttributes().gravity == Gravity.CENTER;
    }

    private boolean needAddBottomView() {
        return !isCenterDialog() && isFullScreen();
    }

    /**
     * Full screen here means not in multi-window mode. Before Android N, or when the context does
     * not wrap an Activity, the dialog is assumed to be full screen.
     */
    private boolean isFullScreen() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            final Activity activity = castContextToActivity(mContext);
            if (activity != null) {
                return !activity.isInMultiWindowMode();
            }
        }
        return true;
    }

    /**
     * Walks the ContextWrapper chain recursively until it reaches an Activity or a context that is
     * neither an Activity nor a wrapper.
     */
    private Activity castContextToActivity(Context context) {
        if (context == null) {
            return null;
        }
        if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextWrapper) {
            Context baseContext = ((ContextWrapper) context).getBaseContext();
            return castContextToActivity(baseContext);
        }
        return null;
    }

    /**
     * Centered windows lose the flags. Bottom-anchored windows with a visible bar get an opaque
     * white navigation bar with dark icons. When the bar is hidden, the flags stay as they were.
     */
    private void updateWindowFlag() {
        if (isGravityCenter()) {
            mWindow.clearFlags(FULL_SCREEN_FLAG);
        } else if (isNavigationBarShow()) {
            mWindow.setNavigationBarColor(Color.WHITE);
            mWindow.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            // setSystemUiVisibility replaces the decor's whole visibility value with only the
            // light-navigation-bar flag.
            mWindow.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            mWindow.addFlags(FULL_SCREEN_FLAG);
        }
    }

    /**
     * Sets two hidden window flags through reflection on the privateFlags field. Any reflection
     * error is only logged; the caller still applies attrs, in that case without the extra flags.
     */
    private void addPrivateFlag(WindowManager.LayoutParams attrs){
        try {
            Field privateFlags = attrs.getClass().getDeclaredField("privateFlags");
            privateFlags.setAccessible(true);
            int value = privateFlags.getInt(attrs);
            value = value | PRIVATE_FLAG_BOTTOM_ALERT_DIALOG | PRIVATE_FLAG_NO_MOVE_ANIMATION;
            privateFlags.set(attrs,value);
        } catch (Exception e) {
            Log.d(TAG, "addPrivateFlag failed.Fail msg is " + e.getMessage());
        }
    }

    /**
     * Windows with center gravity draw clipped with a shadow, and all others draw neither. Because
     * it goes by gravity, a bottom-type dialog centered in landscape also gets clip and shadow.
     */
    private void updateBg(){
        View parentPanel = mWindow.findViewById(R.id.parentPanel);
        if(parentPanel != null && parentPanel instanceof COUIAlertLinearLayout){
            COUIAlertLinearLayout parent = (COUIAlertLinearLayout) parentPanel;
            if(isGravityCenter()){
                parent.setNeedClip(true);
                parent.setHasShadow(true);
            }else {
                parent.setNeedClip(false);
                parent.setHasShadow(false);
            }
        }
    }

    /**
     * Updates the window height of a changeable center dialog from the raw display size,
     * so that it fits again after the screen is rotated.
     */
    private void updateForChangeableDialog() {
        // Only changeable center dialogs whose panel has been inflated are adjusted.
        if (!mChangeable || !isCenterDialog()) {
            return;
        }
        Point size = getScreenSize();
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        View parentPanel = mWindow.findViewById(R.id.parentPanel);
        if (null == parentPanel){
            return;
        }
        // Acts only when the real display is portrait, then picks the portrait or landscape cap
        // from DisplayMetrics. For example, a 500px cap with 24px top and bottom padding gives
        // 548, and with heightPixels 2200 the height becomes 548.
        if (size.x < size.y) {
            DisplayMetrics dm =  mContext.getResources().getDisplayMetrics();
            // for rotation
            int maxPortHeight = mContext.getResources().getDimensionPixelSize(R.dimen.coui_dialog_max_height)
                    + parentPanel.getPaddingTop() + parentPanel.getPaddingBottom();
            int maxLandHeight = mContext.getResources().getDimensionPixelSize(R.dimen.coui_dialog_max_height_landscape)
                    + parentPanel.getPaddingTop() + parentPanel.getPaddingBottom();
            int defaultMaxHeight = dm.widthPixels < dm.heightPixels ? maxPortHeight : maxLandHeight;
            lp.height = Math.min(dm.heightPixels, defaultMaxHeight);
            mWindow.setAttributes(lp);
        }
    }

    @Override
    protected void setupView() {
        updateWindowAttributes();
        addBottomSpace();
        updateBg();
        updateForChangeableDialog();
        // The clip setting is made before the base setup, so it is in place before the list first
        // draws.
        ListView listView = getListView();
        if(listView instanceof COUIRecyclerListView){
            ((COUIRecyclerListView)listView).setNeedClip(needClipListView());
        }
        super.setupView();
    }

    /**
     * A bottom dialog's list with no title or message above it gets its top corners clipped by
     * COUIRecyclerListView.
     */
    private boolean needClipListView(){
        return !hasMessage()
                && !hasTitle()
                && !isCenterDialog();
    }

    @Override
    protected void setupButtons(ViewGroup buttonPanel) {
        super.setupButtons(buttonPanel);
        if (!isCenterDialog() && !mIsSingleChoice && !mIsMultiChoice
                && buttonPanel instanceof COUIButtonBarLayout) {
            ((COUIButtonBarLayout) buttonPanel).setForceVertical(true);
            ((Button) buttonPanel.findViewById(android.R.id.button1))
                    .setTextColor(mButtonColor);
            ((Button) buttonPanel.findViewById(android.R.id.button2))
                    .setTextColor(mButtonColor);
            ((Button) buttonPanel.findViewById(android.R.id.button3))
                    .setTextColor(mContext.getResources().getColor(
                            R.color.coui_bottom_alert_dialog_button_warning_color));
        }
    }

    @Override
    protected void setupContent(final ViewGroup contentPanel) {
        super.setupContent(contentPanel);
        View listPanel = contentPanel.findViewById(R.id.listPanel);
        // When a message is present, the list view is added into the list panel and the divider is
        // shown, so message and list appear together.
        if (mMessage != null && listPanel != null) {
            ViewGroup listContainer = (ViewGroup) listPanel;
            if (listContainer != null && mListView != null) {
                listContainer.addView(mListView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                ImageView listDivider =
                        (ImageView) contentPanel.findViewById(R.id.coui_alert_dialog_list_divider);
                if (listDivider != null) {
                    listDivider.setVisibility(View.VISIBLE);
                }
            }
        }

        if (isCenterDialog()) {
            if (mMessage != null) {
                relayoutMessageView(contentPanel);
            }
        } else {
            // listPanel may be null here; relayoutListAndMessage checks for that.
            relayoutListAndMessage((ViewGroup) listPanel);
            if ((mIsSingleChoice || mIsMultiChoice)
                    && hasMessage() && hasTitle()) {
                relayoutChoiceMessage(contentPanel);
            }
        }

        // Component callbacks live only while the content panel is attached. On detach the
        // callbacks and the settings observer are both released.
        contentPanel.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                mContext.registerComponentCallbacks(mComponentCallbacks);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // The listener removes itself, so each registration is undone once.
                contentPanel.removeOnAttachStateChangeListener(this);
                if (mComponentCallbacks != null) {
                    mContext.unregisterComponentCallbacks(mComponentCallbacks);
                    mComponentCallbacks = null;
                }
                mContext.getContentResolver().unregisterContentObserver(mObserver);
            }
        });
    }

    /**
     * For bottom choice dialogs with both a title and a message, it pads the scroll view and sets
     * message margins, text size and color, then applies the line-count alignment. It expects the
     * message view to use FrameLayout params.
     */
    private void relayoutChoiceMessage(ViewGroup contentPanel) {
        FrameLayout.LayoutParams params;
        if (mScrollView != null) {
            mScrollView.setPadding(mScrollView.getPaddingLeft(),
                    mContext.getResources().
                            getDimensionPixelSize(R.dimen.center_dialog_scroll_padding_top),
                    mScrollView.getPaddingRight(),
                    mContext.getResources().
                            getDimensionPixelSize(R.dimen.center_dialog_scroll_padding_bottom));
        }
        View messageView = contentPanel.findViewById(android.R.id.message);
        params = (FrameLayout.LayoutParams) messageView.getLayoutParams();
        params.setMarginStart(mContext.getResources().
                getDimensionPixelSize(R.dimen.bottom_choice_dialog_message_margin_start));
        params.setMarginEnd(mContext.getResources().
                getDimensionPixelSize(R.dimen.bottom_choice_dialog_message_margin_end));
        messageView.setLayoutParams(params);
        ((TextView) messageView).setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                mContext.getResources().getDimensionPixelSize(R.dimen.TD07));
        ((TextView) messageView).setTextColor(
                mContext.getResources().getColor(
                        R.color.coui_alert_dialog_content_text_color));

        relayoutMessageView(contentPanel);
    }

    /**
     * When the message needs scrolling, the scroll view and the list panel each get zero height
     * and weight 1. A vertical LinearLayout parent then splits the leftover height evenly, for
     * example 800px into 400px each. Both views must use LinearLayout params.
     */
    private void relayoutListAndMessage(ViewGroup listPanel) {
        LinearLayout.LayoutParams params;
        if (mMessageNeedScroll) {
            if (mScrollView != null) {
                params = (LinearLayout.LayoutParams) mScrollView.getLayoutParams();
                params.height = 0;
                params.weight = 1.0f;
                mScrollView.setLayoutParams(params);
            }
            if (listPanel != null) {
                params = (LinearLayout.LayoutParams) listPanel.getLayoutParams();
                params.height = 0;
                params.weight = 1.0f;
                listPanel.setLayoutParams(params);
            }
        }
    }

    /**
     * Waits for the first layout, when the line count is known. One line centers the text and more
     * lines align it to the start. The text is set again so the new alignment is laid out, and the
     * listener removes itself so this runs once.
     */
    private void relayoutMessageView(ViewGroup contentPanel) {
        final TextView message = contentPanel.findViewById(android.R.id.message);
        message.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        TextView textView = message;
                        if(textView.getLineCount() > 1){
                            textView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
                        } else {
                            textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                        }

                        textView.setText(textView.getText());
                        textView.getViewTreeObserver()
                                .removeOnGlobalLayoutListener(this);
                    }
                });
    }

    private boolean hasMessage(){
        // Null or empty text counts as no message; hasTitle applies the same rule to the title.
        return !TextUtils.isEmpty(mMessage);
    }

    private boolean hasTitle(){
        return !TextUtils.isEmpty(mTitle);
    }

    /**
     * Sizes the bottom space view from spaceHeight, then refreshes window flags and the vertical
     * offset. It is called from addBottomSpace, the configuration callback and BottomSpaceHandler.
     */
    private void updateSpaceHeight(){
        ViewGroup parentPanel = (ViewGroup) mWindow.findViewById(R.id.parentPanel);
        if(parentPanel != null){
            View bottomSpace = parentPanel.findViewById(R.id.alert_dialog_bottom_space);
            if(bottomSpace != null){
                ViewGroup.LayoutParams lp = bottomSpace.getLayoutParams();
                lp.height = spaceHeight();
                bottomSpace.setLayoutParams(lp);
            }
        }
        updateWindowFlag();
        WindowManager.LayoutParams attributes = mWindow.getAttributes();
        // Only system-type windows are shifted. With the bar shown, bottom gravity and no R-level
        // full-screen handling, y is set to the negative bar height, so repeated calls give the
        // same offset.
        if(isSystemDialog(attributes)) {
            if (isNavigationBarShow()) {
                if(isGravityCenter()){
                    attributes.y = 0;
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && isFullScreen()) {
                    attributes.y = 0;
                } else {
                    attributes.y = -navigationBarHeight();
                }
            } else {
                attributes.y = 0;
            }
        }
        mWindow.setAttributes(attributes);
    }

    private boolean isSystemDialog(WindowManager.LayoutParams attrs) {
        // Treats the platform system-alert and overlay types, plus TYPE_SYSTEM_LONG_SHOT, as
        // system dialogs.
        return attrs.type == WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
                || attrs.type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                || attrs.type == TYPE_SYSTEM_LONG_SHOT;
    }

    /**
     * The override takes effect the next time isNavigationBarShow runs, for example in
     * updateSpaceHeight. It is ignored when the device reports no navigation bar support.
     */
    public void setOverrideNavAppear(boolean overrideNavAppear, boolean isNavShow) {
        mIsOverrideNavAppear = overrideNavAppear;
        mIsNavShow = isNavShow;
    }

    /**
     * Adds a summary column name for cursor-backed choice lists, and swaps in choice adapters
     * after the base apply.
     */
    public static class COUIAlertParams extends AlertParams {

        public String mSummaryColumn;

        public COUIAlertParams(Context context) {
            super(context);
        }

        @Override
        public void apply(final AlertController dialog) {
            super.apply(dialog);
            // Adapters are replaced only when some list source is present.
            if (mItems != null ||
                    mCursor != null ||
                    mAdapter != null) {
                setAdapter(dialog);
            }
        }

        private void setAdapter(final AlertController dialog) {
            // Multi-choice lists build from mItems when there is no cursor, and from the cursor
            // otherwise.
            if (mIsMultiChoice) {
                if (mCursor == null) {
                    dialog.mAdapter = new ChoiceListAdapter(
                            mContext, dialog.mMultiChoiceItemLayout, mItems,
                            mSummaries, mCheckedItems, true) {
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            View view = super.getView(position, convertView, parent);

                            // Each time a row is built, rows marked true in mCheckedItems are
                            // checked in the list. Rows marked false are not unchecked here.
                            if (COUIAlertParams.this.mCheckedItems != null) {
                                boolean isItemChecked = COUIAlertParams.this.mCheckedItems[position];
                                if (isItemChecked) {
                                    dialog.mListView.setItemChecked(position, true);
                                }
                            }
                            return view;
                        }
                    };
                } else {
                    dialog.mAdapter = new ChoiceListCursorAdapter(
                            mContext, mCursor, dialog.mMultiChoiceItemLayout,
                            mLabelColumn, mIsCheckedColumn, mSummaryColumn, mIsMultiChoice
                    ) {
                        @Override
                        public void bindView(View view, Context context, Cursor cursor) {
                            super.bindView(view, context, cursor);
                            final ListView listView = dialog.mListView;
                            // getColumnIndexOrThrow throws when the checked column is absent. A
                            // stored value of 1 checks the row and any other value unchecks it.
                            final int isCheckedIndex =
                                    cursor.getColumnIndexOrThrow(COUIAlertParams.this.mIsCheckedColumn);
                            final int position = cursor.getPosition();
                            listView.setItemChecked(position, cursor.getInt(isCheckedIndex) == 1);
                        }
                    };
                }
            } else if (mIsSingleChoice) {
                // Single-choice lists use the cursor when one exists. Otherwise they use mItems,
                // unless the caller supplied an adapter, in which case dialog.mAdapter is not
                // replaced here.
                int listItemLayout = dialog.mSingleChoiceItemLayout;
                if (mCursor != null) {
                    dialog.mAdapter = new ChoiceListCursorAdapter(
                            mContext, mCursor, listItemLayout, mLabelColumn, mSummaryColumn);
                } else if (mAdapter == null){
                    dialog.mAdapter = new ChoiceListAdapter(
                            mContext, listItemLayout, mItems, mSummaries);
                }
            }

            // With a checkbox listener set, this replaces the list's item click handling. The new
            // state is copied back into mCheckedItems, reported, and, for multi-choice, pushed to
            // the adapter's checkbox.
            if (mOnCheckboxClickListener != null) {
                dialog.mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // For example, checking position 2 stores true at index 2, reports true,
                        // and passes state 2 for that row.
                        if (mCheckedItems != null) {
                            mCheckedItems[position] = dialog.mListView.isItemChecked(position);
                        }
                        mOnCheckboxClickListener.onClick(
                                dialog.mDialog, position, dialog.mListView.isItemChecked(position));
                        if (mIsMultiChoice) {
                            // 2 = checked, 0 = unchecked
                            int checkState;
                            if (dialog.mListView.isItemChecked(position)) {
                                checkState = 2;
                            } else {
                                checkState = 0;
                            }
                            if (mCursor == null) {
                                ((ChoiceListAdapter)dialog.mAdapter).
                                        setCheckboxState(checkState, position, dialog.mListView);
                            } else {
                                ((ChoiceListCursorAdapter)dialog.mAdapter).
                                        setCheckboxState(checkState, position, dialog.mListView);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * A ScrollView subclass that only forwards the three standard constructors.
     */
    public static class FadingScrollView extends ScrollView {

        public FadingScrollView(Context context) {
            super(context);
        }

        public FadingScrollView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public FadingScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }
    }

    /**
     * A list view that, when enabled, clips its drawing to its bounds with only the top corners
     * rounded by the bottom-dialog corner radius.
     */
    public static class COUIRecyclerListView extends RecycleListView {

        private int mCornerRadius;

        private Path mClipPath;

        private RectF mRectF;

        /**
         * Four x/y radius pairs in the order top-left, top-right, bottom-right, bottom-left. Only
         * the first two pairs get the radius.
         */
        private float[] mRadiusArrays;

        private boolean mNeedClip;

        public COUIRecyclerListView(Context context) {
            this(context, null);
        }

        public COUIRecyclerListView(Context context, AttributeSet attrs) {
            super(context, attrs);
            mCornerRadius = context.getResources().
                    getDimensionPixelOffset(R.dimen.alert_dialog_bottom_corner_radius);
            mClipPath = new Path();
            mRectF = new RectF();
            mRadiusArrays = new float[8];
            mRadiusArrays[0] = mCornerRadius;
            mRadiusArrays[1] = mCornerRadius;
            mRadiusArrays[2] = mCornerRadius;
            mRadiusArrays[3] = mCornerRadius;
            mRadiusArrays[4] = 0;
            mRadiusArrays[5] = 0;
            mRadiusArrays[6] = 0;
            mRadiusArrays[7] = 0;
        }

        @Override
        public void draw(Canvas canvas) {
            // Saving and restoring keeps the clip from affecting later drawing on the same canvas.
            canvas.save();
            if (mNeedClip) {
                canvas.clipPath(mClipPath);
            }
            super.draw(canvas);
            canvas.restore();
        }

        /**
         * Read on every draw, so a change shows from the next draw onward.
         */
        public void setNeedClip(boolean needClip) {
            mNeedClip = needClip;
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldwidth, int oldheight) {
            super.onSizeChanged(w, h, oldwidth, oldheight);
            mClipPath.reset();
            mRectF.set(0, 0, w, h);
            mClipPath.addRoundRect(mRectF, mRadiusArrays, Path.Direction.CW);
        }
    }
}
