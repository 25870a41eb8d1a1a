/*
 * Base RecyclerView adapter for a sectioned list whose rows are groups, child items, labels and
 * error tips, each drawn with a progress fill and a background that is rounded by position.
 * onCreateViewHolder inflates one layout per view type and tags the holder with that type.
 * onBindViewHolder hides the progress view when needed, then calls updateItemLayout.
 * updateItemLayout reads the types of the row and of its neighbours from itemTypes and picks the
 * row height, the blur visibility, the background shape (1 normal, 2 top round, 3 middle, 4 bottom
 * round) and the bottom margin. Subclasses fill itemTypes and progressPercents, which the holders
 * read while binding and animating.
 */
package com.oplus.foundation.activity.adapter;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garberex.appcompat.checkbox.COUICheckBox;
import com.garberex.appcompat.widget.COUILoadingView;
import com.garberex.appcompat.rotateview.COUIRotateView;
import com.oplus.backuprestore.R;
import com.oplus.backuprestore.common.utils.Logger;
import com.oplus.foundation.activity.view.ProgressView;
import com.oplus.foundation.activity.view.TransferRecyclerView;
import com.oplus.foundation.model.AdapterConfig;
import com.oplus.foundation.model.DataItem;
import com.oplus.foundation.model.GroupItem;

import java.util.List;

/**
 * 基础适配器
 */
public abstract class BaseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The four view types are stored in itemTypes and passed to onCreateViewHolder. updateMargins
     * compares against the raw numbers 1 and 2, so TYPE_GROUP and TYPE_ITEM must keep those
     * values.
     */
    protected static final int TYPE_GROUP = 1;
    protected static final int TYPE_ITEM = 2;
    public static final int TYPE_LABEL = 3;
    public static final int TYPE_ERROR_TIP = 4;

    private static final String TAG = "BaseAdapter";

    /**
     * 适配器配置
     */
    protected AdapterConfig iconProvider;

    protected Resources resources;

    public Context context;

    protected GroupItemListener groupItemListener;

    /**
     * Maps each adapter position to its view type. updateItemLayout treats size() as the row
     * count, so keys are expected to run from 0 to size()-1. A missing key reads as 0, which
     * matches no type and falls into the default height branch.
     */
    protected SparseIntArray itemTypes;

    protected SparseBooleanArray checkedStates;

    /**
     * The holders only push progress to their ProgressView while this array is non-empty, whatever
     * its contents.
     */
    protected SparseArray<Float> progressPercents;

    /**
     * 为true时绑定视图时隐藏进度条
     */
    public boolean progressEnabled;

    // Group高度
    protected final int groupHeight;
    // 分组Label高度
    protected final int labelHeight;
    // 错误提示文本高度
    protected final int errorHeight;
    // 包含分割线间距的Label高度
    protected final int labelDividerHeight;
    // Item最小高度
    protected final int childMinHeight;
    // 无模糊区高度
    protected final int noBlurHeight;

    protected ActionCallback actionCallback;

    // 数据大小单位
    protected String unitSystem;

    /**
     * Filled only by onAttachedToRecyclerView; it stays null until the adapter is attached.
     */
    protected TransferRecyclerView recyclerView;

    public void setGroupItemListener(GroupItemListener listener) {
        groupItemListener = listener;
    }

    public void setActionCallback(ActionCallback callback) {
        actionCallback = callback;
    }

    /**
     * Every height is read once here and stays fixed for the adapter's lifetime.
     * labelDividerHeight adds the divider top margin to the label height; for example a 40 px
     * label with an 8 px margin gives 48 px.
     */
    public BaseAdapter(Context context, AdapterConfig iconProvider) {
        this.context = context;
        this.iconProvider = iconProvider;
        resources = context.getResources();
        unitSystem = resources.getString(R.string.unit_system);
        itemTypes = new SparseIntArray();
        checkedStates = new SparseBooleanArray();
        progressPercents = new SparseArray<>();
        groupHeight = resources.getDimensionPixelSize(R.dimen.list_item_height);
        labelHeight = resources.getDimensionPixelSize(R.dimen.list_item_label_height);
        errorHeight = resources.getDimensionPixelSize(R.dimen.list_error_hit_height);
        labelDividerHeight = labelHeight + resources.getDimensionPixelSize(R.dimen.divider_line_margin_top);
        childMinHeight = resources.getDimensionPixelSize(R.dimen.list_child_min_height);
        noBlurHeight = resources.getDimensionPixelSize(R.dimen.list_item_without_blur_area_height);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // The cast means this adapter can only be attached to a TransferRecyclerView; any other
        // RecyclerView throws ClassCastException here.
        this.recyclerView = (TransferRecyclerView) recyclerView;
        super.onAttachedToRecyclerView(recyclerView);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // createProgressViewHolder returns null for a type outside the four constants, so
        // subclasses must only report those types from getItemViewType.
        return createProgressViewHolder(parent, viewType);
    }

    /**
     * 创建ViewHolder
     * @param parent 父布局
     * @param viewType ViewType
     * @return ProgressViewHolder
     */
    public ProgressViewHolder createProgressViewHolder(@NonNull ViewGroup parent, int viewType) {
        ProgressViewHolder viewHolder = null;
        switch (viewType) {
            case TYPE_GROUP:
                View groupView = LayoutInflater.from(context).inflate(R.layout.data_list_group_layout, parent, false);
                viewHolder = new GroupHolder(groupView);
                break;
            case TYPE_ITEM:
                View childView = LayoutInflater.from(context).inflate(R.layout.data_list_child_layout, parent, false);
                viewHolder = new ChildHolder(childView);
                break;
            case TYPE_LABEL:
                View labelView = LayoutInflater.from(context).inflate(R.layout.data_list_label, parent, false);
                viewHolder = new LabelHolder(labelView);
                break;
            case TYPE_ERROR_TIP:
                View errorView = LayoutInflater.from(context).inflate(R.layout.fail_tips_text, parent, false);
                viewHolder = new ErrorTipHolder(errorView);
                break;
            default:
        }
        if (viewHolder != null) {
            // The stored type lets holder code tell rows apart without looking at itemTypes again.
            viewHolder.setViewType(viewType);
        }
        return viewHolder;
    }

    /**
     * 绑定视图样式
     * @param viewType ViewType
     */
    protected abstract void bindViewType(int viewType);

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because every holder comes from createProgressViewHolder, which only
        // builds ProgressViewHolder subclasses.
        bindProgressViewHolder((ProgressViewHolder) holder, position);
    }

    /**
     * 绑定视图
     * @param position 位置
     * @param holder holder
     */
    public void bindProgressViewHolder(ProgressViewHolder holder, final int position) {
        // Both checks only set the progress view to GONE. Nothing in this method makes it visible
        // again, so a recycled holder keeps it hidden unless a subclass restores it.
        if (progressEnabled) {
            holder.hideProgressView();
        }
        if (holder.groupItem instanceof ProgressAdapter.FailureProgressGroupItem) {
            holder.hideProgressView();
        }
        updateItemLayout(holder, position);
    }

    /**
     * 更新Item高度
     * @param holder holder
     * @param currentPosition currentPosition
     */
    public void updateItemLayout(ProgressViewHolder holder, int currentPosition) {
        // The neighbour types are -1 past either end of the list. For example, with types
        // [3,1,2,2,1] the group at 1 is followed by an item and gets type 2 (top round). Position
        // 2 has an item below it, so it gets childMinHeight and type 3. Position 3 has a group
        // below it, so it gets groupHeight and type 4. The last group, at 4, gets type 1.
        int count = itemTypes.size();
        int currentViewType = itemTypes.get(currentPosition);
        int upViewType = (currentPosition > 0 ? itemTypes.get(currentPosition - 1) : -1);
        int downViewType = (currentPosition + 1 < count ? itemTypes.get(currentPosition + 1) : -1);
        ViewGroup.LayoutParams params = holder.rootView.getLayoutParams();
        // Height and blur change together: setBlurVisible runs only when the height really
        // changes. A holder that already has the target height keeps its blur state as it was.
        // Group rows in the first two branches keep their inflated height.
        boolean valueChanged = false;
        int layoutType = 1;
        if (currentViewType == TYPE_GROUP && downViewType == TYPE_GROUP) {
            layoutType = 1;
        } else if (currentViewType == TYPE_GROUP && (downViewType == TYPE_ITEM || downViewType == TYPE_ERROR_TIP)) {
            layoutType = 2;
        } else if (currentViewType == TYPE_ITEM && downViewType == TYPE_ITEM) {
            layoutType = 3;
            if (params.height != childMinHeight) {
                params.height = childMinHeight;
                valueChanged = true;
                holder.setBlurVisible(false);
            }
        } else if (currentViewType == TYPE_ITEM && (downViewType == -1 || downViewType == TYPE_LABEL)) {
            layoutType = 4;
            if (params.height != groupHeight) {
                params.height = groupHeight;
                valueChanged = true;
                holder.setBlurVisible(true);
            }
        } else if (currentViewType == TYPE_ITEM && downViewType == TYPE_GROUP) {
            layoutType = 4;
            if (params.height != groupHeight) {
                params.height = groupHeight;
                valueChanged = true;
                holder.setBlurVisible(true);
            }
        } else if (currentViewType == TYPE_GROUP && downViewType == -1) {
            layoutType = 1;
        } else if (currentViewType == TYPE_LABEL) {
            // A label at position 0 uses the plain labelHeight and no blur or stub. Any later
            // label uses the taller labelDividerHeight and shows it.
            if (currentPosition == 0 && params.height != labelHeight) {
                params.height = labelHeight;
                valueChanged = true;
                holder.setBlurVisible(false);
            }
            if (currentPosition != 0 && params.height != labelDividerHeight) {
                params.height = labelDividerHeight;
                valueChanged = true;
                holder.setBlurVisible(true);
            }
            layoutType = 1;
        } else if (currentViewType == TYPE_ERROR_TIP) {
            // Error tips choose the middle shape, but ErrorTipHolder ignores applyLayoutType, so
            // this value is never stored for them.
            layoutType = 3;
        } else {
            // This fallback covers every other pairing, such as a group followed by a label or an
            // item followed by an error tip. These rows get the group height and the normal
            // background.
            layoutType = 1;
            if (params.height != groupHeight) {
                params.height = groupHeight;
                valueChanged = true;
                holder.setBlurVisible(true);
            }
        }
        // setLayoutParams asks the view to lay out again, so it is called only when a height was
        // actually changed.
        if (valueChanged) {
            holder.rootView.setLayoutParams(params);
        }
        // The order matters: updateMargins switches on the layoutType field that applyLayoutType
        // stores just before.
        holder.applyLayoutType(layoutType);
        holder.setPosition(currentPosition);
        holder.updateMargins(upViewType, downViewType);
    }

    /**
     * holder基类
     */
    public class ProgressViewHolder extends RecyclerView.ViewHolder {

        /**
         * Set by subclasses. bindProgressViewHolder checks it for the failure subtype, which
         * always hides the progress view.
         */
        public ProgressAdapter.ProgressGroupItem groupItem;

        /**
         * Starts as a 0 to 0 animator so the field is never null before the first progress update.
         * GroupHolder replaces it on every forward update.
         */
        public ValueAnimator progressAnimator;

        public ProgressView progressView;

        public int position;

        public View rootView;

        public int viewType;

        public int layoutType;

        public View backgroundView;

        public ImageView statusIcon;

        public View blurArea;

        public Animation rotateAnimation;

        public ProgressViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            // Clips the row's children to the view outline, so the progress fill drawn inside
            // follows the rounded background.
            rootView.setClipToOutline(true);
            // findViewById returns null when a layout lacks an id. progressView and blurArea are
            // null-checked before use. backgroundView is not checked in the base applyLayoutType,
            // so layouts that use it must contain id_bg_view.
            progressView = rootView.findViewById(R.id.progress_view);
            backgroundView = rootView.findViewById(R.id.id_bg_view);
            blurArea = rootView.findViewById(R.id.blur_area);
            progressAnimator = ValueAnimator.ofFloat(0F, 0F);
        }

        /**
         * 初始化旋转动画
         */
        protected void initRotateAnimation() {
            // One turn lasts 2000 ms, repeats without end and turns at constant speed. Only
            // GroupHolder and ChildHolder call this, and they also set statusIcon.
            rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate_anim);
            if (rotateAnimation != null) {
                rotateAnimation.setDuration(2000);
                rotateAnimation.setRepeatCount(Animation.INFINITE);
                rotateAnimation.setRepeatMode(Animation.RESTART);
                rotateAnimation.setInterpolator(new LinearInterpolator());
            }
        }

        /**
         * 旋转等待动画
         */
        public void startWaitAnimation() {
            // With no animation attached, this shows the wait icon and starts spinning. An
            // attached animation that has ended is restarted. A running one is left alone, so
            // repeated calls don't reset the spin. statusIcon must be non-null, which holds only
            // for group and child holders.
            Animation animation = statusIcon.getAnimation();
            if (animation == null) {
                if (rotateAnimation != null) {
                    statusIcon.setImageResource(R.drawable.wait);
                    statusIcon.setVisibility(View.VISIBLE);
                    statusIcon.startAnimation(rotateAnimation);
                }
            } else if (animation.hasEnded()) {
                statusIcon.startAnimation(animation);
            }
        }

        /**
         * 停止等待动画
         */
        public void stopWaitAnimation() {
            // Acts only while the icon is visible, and hides it completely instead of only
            // stopping the spin.
            if (statusIcon.getVisibility() == View.VISIBLE) {
                statusIcon.clearAnimation();
                statusIcon.setVisibility(View.GONE);
            }
        }

        /**
         * Does nothing in the base holder; GroupHolder overrides it to animate the change.
         */
        public void updateProgressPercent(float oldValue, float newValue) {
        }

        public void setProgressPercent(float percent) {
            // Sets the value at once without animation, and only when progressPercents holds
            // entries.
            if (progressPercents != null
                    && progressPercents.size() != 0
                    && progressView != null) {
                progressView.setProgressPercent(percent);
            }
        }

        protected void setPosition(int position) {
            this.position = position;
        }

        protected void setViewType(int viewType) {
            this.viewType = viewType;
        }

        /**
         * The layout types map to the drawables normal, top round, middle and bottom round; any
         * other value falls back to normal. The cast requires each of these drawables to be a
         * nine-patch. The same drawable becomes the row background and the ProgressView's
         * nine-patch, so the fill matches the row shape.
         */
        protected void applyLayoutType(int layoutType) {
            this.layoutType = layoutType;
            int resId;
            switch (layoutType) {
                case 1:
                    resId = R.drawable.bg_normal;
                    break;
                case 2:
                    resId = R.drawable.bg_top_round;
                    break;
                case 3:
                    resId = R.drawable.bg_mid;
                    break;
                case 4:
                    resId = R.drawable.bg_bot_round;
                    break;
                default:
                    resId = R.drawable.bg_normal;
                    break;
            }
            NinePatchDrawable bg = (NinePatchDrawable) context.getResources().getDrawable(resId, null);
            backgroundView.setBackground(bg);
            if (progressView != null) {
                progressView.setBackgroundNinepatch(bg);
                progressView.setProgressType(layoutType);
            }
        }

        /**
         * 动态更新margins
         * @param upViewType upViewType
         * @param downViewType downViewType
         */
        protected void updateMargins(int upViewType, int downViewType) {
            // The top margin is always 0; only the bottom margin can be non-zero. For shapes 1 and
            // 2 a gap appears when a group follows and the row above is the list start, a group or
            // an item. For shape 4 the gap appears when a group follows and the row above is an
            // item or a group. Example: an item with type 4 between an item and a group gets
            // marginBottom.
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) rootView.getLayoutParams();
            int marginBottom = resources.getDimensionPixelSize(R.dimen.recycler_view_item_margin);
            switch (layoutType) {
                case 1:
                case 2:
                    if (upViewType == -1 && downViewType == 1) {
                        layoutParams.topMargin = 0;
                        layoutParams.bottomMargin = marginBottom;
                        break;
                    } else if (upViewType == 1 && downViewType == 1 || upViewType == 2 && downViewType == 1) {
                        layoutParams.topMargin = 0;
                        layoutParams.bottomMargin = marginBottom;
                        break;
                    } else if (upViewType == -1 && downViewType == -1 || upViewType == -1 && downViewType == 2) {
                        layoutParams.topMargin = 0;
                        layoutParams.bottomMargin = 0;
                        break;
                    } else {
                        layoutParams.topMargin = 0;
                        layoutParams.bottomMargin = 0;
                        break;
                    }
                case 3:
                    layoutParams.topMargin = 0;
                    layoutParams.bottomMargin = 0;
                    break;
                case 4:
                    layoutParams.topMargin = 0;
                    if (upViewType == 2 && downViewType == 1 || upViewType == 1 && downViewType == 1) {
                        layoutParams.bottomMargin = marginBottom;
                        break;
                    } else {
                        layoutParams.bottomMargin = 0;
                        break;
                    }
                default:
                    layoutParams.topMargin = 0;
                    layoutParams.bottomMargin = 0;
                    break;
            }
            rootView.setLayoutParams(layoutParams);
        }

        public void hideProgressView() {
            if (progressView != null) {
                progressView.setVisibility(View.GONE);
            }
        }

        /**
         * 是否显示模糊区
         * @param blurVisible 是否显示
         */
        public void setBlurVisible(boolean blurVisible) {
            // Layouts without a blur_area view ignore the call.
            if (blurArea == null) {
                return;
            }
            if (blurVisible) {
                blurArea.setVisibility(View.VISIBLE);
            } else {
                blurArea.setVisibility(View.GONE);
            }
        }
    }

    /**
     * ErrorTipHolder
     */
    public class ErrorTipHolder extends ProgressViewHolder {

        /**
         * Because applyLayoutType is a no-op here, layoutType stays at its default 0.
         * updateMargins then takes the default branch and gives both margins as 0.
         */
        public ErrorTipHolder(View rootView) {
            super(rootView);
        }

        @Override
        protected void applyLayoutType(int layoutType) {
            // do nothing
        }
    }

    /**
     * LabelHolder
     */
    public class LabelHolder extends ProgressViewHolder {

        /**
         * As with error tips, layoutType stays 0 here, so label rows always get zero margins and
         * keep the background from their layout.
         */
        public TextView labelText;

        public View labelStub;

        public LabelHolder(View rootView) {
            super(rootView);
            labelText = rootView.findViewById(R.id.tv_label);
            labelStub = rootView.findViewById(R.id.label_stub);
        }

        @Override
        public void setBlurVisible(boolean blurVisible) {
            // Labels toggle labelStub instead of a blur area. The stub therefore shows exactly
            // when updateItemLayout switches a label to labelDividerHeight.
            if (labelStub != null) {
                labelStub.setVisibility(blurVisible ? View.VISIBLE : View.GONE);
            }
        }

        @Override
        protected void applyLayoutType(int layoutType) {
            // do nothing
        }
    }

    /**
     * GroupHolder
     */
    public class GroupHolder extends ProgressViewHolder {

        public ImageView iconView;

        public TextView titleView;

        public TextView subtitleView;

        public View checkBoxLayout;

        public COUIRotateView rotateView;

        public TextView stateText;

        public COUICheckBox checkBox;

        public COUILoadingView loadingView;

        public View dividerView;

        /**
         * Set by subclasses. When a progress animation reaches 1, the value 1 swaps in the success
         * icon and 2 the failure icon; any other value leaves the status icon alone.
         */
        public int resultState = 0;

        public GroupHolder(View rootView) {
            super(rootView);
            iconView = rootView.findViewById(R.id.icon);
            titleView = rootView.findViewById(R.id.title);
            subtitleView = rootView.findViewById(R.id.subtitle);
            checkBoxLayout = rootView.findViewById(R.id.checkbox_layout);
            rotateView = rootView.findViewById(R.id.rotate_img);
            checkBox = rootView.findViewById(R.id.checkbox);
            loadingView = rootView.findViewById(R.id.loading_view);
            stateText = rootView.findViewById(R.id.state_text);
            statusIcon = rootView.findViewById(R.id.state_img);
            dividerView = rootView.findViewById(R.id.divider_view);
            initRotateAnimation();
        }

        public String getTitle() {
            if (titleView != null) {
                return titleView.getText().toString();
            }
            return "";
        }

        /**
         * There are no null checks, so every one of these views must exist in the group layout.
         * checkBoxLayout and loadingView are not faded.
         */
        public void setContentAlpha(float alpha) {
            iconView.setAlpha(alpha);
            titleView.setAlpha(alpha);
            subtitleView.setAlpha(alpha);
            rotateView.setAlpha(alpha);
            checkBox.setAlpha(alpha);
            stateText.setAlpha(alpha);
            statusIcon.setAlpha(alpha);
            dividerView.setAlpha(alpha);
        }

        /**
         * The call returns early when there are no progress entries, when the value is unchanged,
         * or when the new value is lower. Progress therefore never animates backwards, and a drop
         * leaves the bar at the old value. Example: 0.4 to 1.0 runs over 500 ms, and the last
         * frame reports 1.
         */
        @Override
        public void updateProgressPercent(float oldValue, float newValue) {
            if (progressPercents != null) {
                if (progressPercents.size() == 0 || oldValue == newValue) {
                    return;
                }
                Logger.d(TAG, "updateProgressPercent: " + oldValue + " --->" + newValue);
                if (oldValue > newValue) {
                    return;
                }
                progressAnimator = ValueAnimator.ofFloat(oldValue, newValue);
                progressAnimator.setDuration(500);
                progressAnimator.addUpdateListener(this::applyAnimatedProgress);
                progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        if (resultState != 1 && resultState != 2) {
                            return;
                        }
                        // The icon swaps only on a frame that reports exactly 1. An animation that
                        // ends below 1 leaves the wait spin running.
                        if ((float) animation.getAnimatedValue() == 1) {
                            if (statusIcon.getAnimation() != null) {
                                // The animation is cleared as well as cancelled, so a later
                                // startWaitAnimation sees no animation and restarts from the wait
                                // icon.
                                statusIcon.getAnimation().cancel();
                                statusIcon.setAnimation(null);
                            }
                            statusIcon.setImageResource(resultState == 1 ? R.drawable.success_result
                                    : R.drawable.fail_result);
                        }
                    }
                });
                progressAnimator.start();
            }
        }

        /**
         * Both update listeners registered on the animator receive the same frames. This one
         * copies each animated value into the progress view.
         */
        private void applyAnimatedProgress(ValueAnimator animator) {
            if (progressView != null && animator.getAnimatedValue() != null) {
                progressView.setProgressPercent((float) animator.getAnimatedValue());
            }
        }

        /**
         * The call is ignored when the layout has no rotate_img view.
         */
        public void hideRotateView() {
            if (rotateView != null) {
                rotateView.setVisibility(View.GONE);
            }
        }

        /**
         * 显示分割线
         */
        public void showDivider() {
            if (dividerView != null) {
                dividerView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * 隐藏分割线
         */
        public void hideDivider() {
            if (dividerView != null) {
                dividerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * ChildHolder
     */
    public class ChildHolder extends ProgressViewHolder {

        public ImageView iconView;

        public TextView titleView;

        public TextView subtitleView;

        public TextView stateText;

        public COUICheckBox checkBox;

        public ChildHolder(View rootView) {
            super(rootView);
            iconView = rootView.findViewById(R.id.icon);
            titleView = rootView.findViewById(R.id.title);
            subtitleView = rootView.findViewById(R.id.subtitle);
            checkBox = rootView.findViewById(R.id.checkbox);
            stateText = rootView.findViewById(R.id.state_text);
            statusIcon = rootView.findViewById(R.id.state_img);
            initRotateAnimation();
        }

        /**
         * There are no null checks, so the child layout must contain all six views.
         */
        public void setContentAlpha(float alpha) {
            iconView.setAlpha(alpha);
            titleView.setAlpha(alpha);
            subtitleView.setAlpha(alpha);
            statusIcon.setAlpha(alpha);
            checkBox.setAlpha(alpha);
            stateText.setAlpha(alpha);
        }

        public String getTitle() {
            if (titleView != null) {
                return titleView.getText().toString();
            }
            return "";
        }
    }

    /**
     * 加载图标
     * @param imageView 图标
     * @param dataItem item
     */
    protected void loadItemIcon(ImageView imageView, DataItem dataItem) {
        // A positive iconResId takes priority over the provider icon. The default app icon is used
        // only when the provider returns null. With no iconProvider the image is left as it was,
        // so a recycled view keeps its previous icon.
        if (dataItem.iconResId > 0) {
            imageView.setImageResource(dataItem.iconResId);
        } else {
            if (iconProvider != null) {
                Drawable drawable = iconProvider.getIcon(dataItem);
                if (drawable != null) {
                    imageView.setImageDrawable(drawable);
                } else {
                    imageView.setImageResource(R.drawable.sym_def_app_icon);
                }
            }
        }
    }

    /**
     * Treats null the same as an empty list.
     */
    protected boolean isListEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    /**
     * 复制Parcelable
     * @param input 需要被复制的对象
     * @param <T> 类型
     * @return 复制后的对象
     */
    public static <T> T copyParcelable(Parcelable input) {
        // Makes a deep copy by writing the object into a Parcel and reading it back from position
        // 0 with the input's class loader. With a null input, input.getClass() throws, the
        // exception is logged and null is returned. The parcel is recycled on every path. The
        // unchecked cast to T only fails later, at the caller's assignment.
        Parcel parcel = null;
        try {
            parcel = Parcel.obtain();
            parcel.writeParcelable(input, 0);
            parcel.setDataPosition(0);
            // noinspection unchecked
            return (T) parcel.readParcelable(input.getClass().getClassLoader());
        } catch (Exception e) {
            Logger.error(TAG, "copy input: " + input + " , exception:" + e);
            return null;
        } finally {
            if (parcel != null) {
                parcel.recycle();
            }
        }
    }

    /**
     * GroupItem点击监听
     */
    public interface GroupItemListener {
        /**
         * Receives the GroupItem of a clicked group row.
         */
        void onGroupClick(GroupItem item);
    }

    /**
     * ActionCallback
     */
    public interface ActionCallback {
        /**
         * Notifies that the selection has changed; the subclasses decide when to call it.
         */
        void onSelectionChanged();
    }
}
