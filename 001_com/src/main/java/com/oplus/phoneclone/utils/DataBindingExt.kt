/*
 * Data-binding adapters and image helpers that turn list item beans into the state of their row
 * views: rotate arrows, dividers, result animations, icons, card backgrounds and check boxes. Each
 * adapter reads only the item it is bound to, except bindItemState, which also records in a
 * caller-supplied list the items that have already played their result animation. Icons go through
 * two Coil loaders. Type icons use Coil's default singleton. Per-item icons use the lazily built
 * imageLoader, which registers the fetcher for ItemIcon data and caches only in memory;
 * clearImageCache empties that memory cache.
 */
package com.oplus.phoneclone.utils

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.databinding.BindingAdapter
import coil.Coil
import coil.ComponentRegistry
import coil.ImageLoader
import coil.request.CachePolicy
import coil.request.ImageRequest
import com.airbnb.lottie.LottieAnimationView
import com.garberex.appcompat.checkbox.COUICheckBox
import com.garberex.appcompat.contextutil.COUIContextUtil
import com.garberex.appcompat.rotateview.COUIRotateView
import com.oplus.backuprestore.R
import com.oplus.backuprestore.common.utils.LogUtils as AppLogger
import com.ixlalor.backuprestore.BackupRestoreApplication
import com.oplus.foundation.activity.adapter.LottieAnimationHelper
import com.oplus.foundation.activity.adapter.bean.IDetailGroupItem
import com.oplus.foundation.activity.adapter.bean.IGroupItem
import com.oplus.foundation.activity.adapter.bean.IItem
import com.oplus.foundation.activity.adapter.bean.IPrepareGroupItem
import com.oplus.foundation.activity.adapter.bean.IProgressGroupItem
import com.oplus.foundation.activity.adapter.bean.IReportGroupItem
import com.oplus.foundation.activity.view.CardSelectedItemView
import com.oplus.foundation.utils.TypeIconUtils as DefaultIconHelper
import utils.ItemKeys.isItemEnabled as isCheckEnabled
import utils.ItemKeys.isPrepareItemEnabled as isPrepareCheckEnabled
import utils.ItemKeys.isSuccess as isSuccessState
import utils.ItemKeys.isInProgress as isWaitingState
import com.oplus.phoneclone.utils.PackageUrl as ItemIcon
import com.oplus.phoneclone.utils.PackageFetcher.PackageFetcherFactory as ItemIconFetcher
import transform.RoundedCornersTransformation
import kotlin.jvm.JvmStatic

object DataBindingExt {

    /**
     * Built once, on first access, with the application context, so it is not tied to any screen.
     * The placeholder and error image are both the default app icon. Disk and network caching are
     * off, so loaded icons are kept only in the memory cache.
     */
    val imageLoader: ImageLoader by lazy {
        val context = BackupRestoreApplication.getAppContext()
        ImageLoader.Builder(context)
            .placeholder(
                ContextCompat.getDrawable(
                    BackupRestoreApplication.getAppContext(),
                    R.drawable.sym_def_app_icon
                )
            )
            .error(
                ContextCompat.getDrawable(
                    BackupRestoreApplication.getAppContext(),
                    R.drawable.sym_def_app_icon
                )
            )
            .memoryCachePolicy(CachePolicy.ENABLED)
            .diskCachePolicy(CachePolicy.DISABLED)
            .networkCachePolicy(CachePolicy.DISABLED)
            .components(
                ComponentRegistry.Builder()
                    .add(
                        ItemIconFetcher(BackupRestoreApplication.getAppContext()),
                        ItemIcon::class.java
                    )
                    .build()
            )
            .build()
    }

    @JvmStatic
    @BindingAdapter(value = ["rotateDetailState"])
    fun bindRotateDetailState(view: COUIRotateView, rotateDetailState: IDetailGroupItem) {
        // The view is made visible just before the check, so the visibility test always passes and
        // only isEditable decides the animation.
        view.visibility = View.VISIBLE
        if (rotateDetailState.isEditable && view.visibility == View.VISIBLE) {
            view.startExpandAnimation()
        } else {
            view.startCollapseAnimation()
        }
    }

    @JvmStatic
    @BindingAdapter(value = ["dividerState"])
    fun bindDividerState(view: View, dividerState: IGroupItem) {
        // Only prepare-stage items that report ready show the divider; every other item type hides
        // it.
        view.visibility =
            if (dividerState is IPrepareGroupItem && dividerState.isReady()) View.VISIBLE else View.GONE
    }

    @JvmStatic
    @BindingAdapter(value = ["rotateState"])
    fun bindRotateState(view: COUIRotateView, rotateState: IGroupItem) {
        // Prepare items never show the arrow, whatever their collapse or edit state.
        if (rotateState is IPrepareGroupItem) {
            view.visibility = View.GONE
            return
        }
        view.visibility = if (rotateState.isCollapsed) View.VISIBLE else View.GONE
        // The expand animation runs only for an editable, collapsed item; a non-collapsed item is
        // hidden and always gets the collapse animation.
        if (rotateState.isEditable && view.visibility == View.VISIBLE) {
            view.startExpandAnimation()
        } else {
            view.startCollapseAnimation()
        }
    }

    @JvmStatic
    @BindingAdapter(value = ["itemState", "needPlayAnimationList"], requireAll = true)
    fun bindItemState(
        view: LottieAnimationView, itemState: IGroupItem,
        needPlayAnimationList: ArrayList<String>,
    ) {
        // needPlayAnimationList is shared across binds and changed here: an id is added after its
        // first animation, so a later rebind of the same row shows the static drawable instead.
        // Example: the first bind of a successful item with id "5" plays the success animation and
        // adds "5"; the next bind sets success_result.
        val isInPlayList = needPlayAnimationList.contains(itemState.id)
        if (itemState.isEnabledGroup) {
            view.visibility = View.VISIBLE
            if (isSuccessState(itemState)) {
                if (!isInPlayList) {
                    LottieAnimationHelper.playSuccessAnim(view)
                    needPlayAnimationList.add(itemState.id)
                } else {
                    view.setImageResource(R.drawable.success_result)
                }
            } else {
                // Enabled-group items that are not successful are treated as failures, with the
                // same play-once rule.
                if (!isInPlayList) {
                    LottieAnimationHelper.playFailureAnim(view)
                    needPlayAnimationList.add(itemState.id)
                } else {
                    view.setImageResource(R.drawable.failure_result)
                }
            }
        } else if (isWaitingState(itemState)) {
            // Waiting items have no play-once tracking, so the wait animation restarts on every
            // bind.
            view.visibility = View.VISIBLE
            LottieAnimationHelper.playWaitAnim(view)
        } else {
            // Only a view that is still visible is cleared and hidden; an already hidden view is
            // left untouched.
            if (view.visibility == View.VISIBLE) {
                view.clearAnimation()
                view.visibility = View.GONE
            }
        }
    }

    /**
     * With requireAll false, either attribute may be missing, and appSrc falls back to 0 when it
     * is not bound. Any itemSrc that is not an IItem, including null, leaves the view unchanged.
     */
    @JvmStatic
    @BindingAdapter(value = ["itemSrc", "appSrc"], requireAll = false)
    @SuppressLint("NewApi")
    fun loadItemImage(
        view: ImageView,
        itemSrc: Any?,
        appSrc: Int = 0
    ) {
        if (itemSrc is IItem) {
            val defaultImage = itemSrc.let {
                when (it) {
                    is IPrepareGroupItem -> {
                        // Ids are parsed with toInt, so these item ids must be numeric strings,
                        // otherwise a NumberFormatException is thrown.
                        DefaultIconHelper.getPrepareTypeIcon(it.id.toInt())
                    }

                    is IProgressGroupItem -> {
                        DefaultIconHelper.getTypeIcon(it.id.toInt())
                    }

                    is IReportGroupItem -> {
                        // Failed report items and those in state 10 get no type icon and fall
                        // through to the item's own icon below.
                        if (it.isFailed.not() && it.state != 10) {
                            DefaultIconHelper.getTypeIcon(it.id.toInt())
                        } else {
                            0
                        }
                    }

                    else -> {
                        0
                    }
                }
            }
            // A non-zero type icon is loaded through Coil's default loader, not the custom
            // imageLoader, and the method ends there.
            if (defaultImage != 0) {
                Coil.imageLoader(view.context).enqueue(
                    ImageRequest.Builder(view.context)
                        .data(defaultImage)
                        .target(view)
                        .transformations(
                            RoundedCornersTransformation(
                                view.resources.getDimension(R.dimen.item_icon_round_corner_radius)
                            )
                        )
                        .build()
                )
                return
            }
            // A positive iconRes is used as a resource id. Otherwise an ItemIcon wraps the item
            // and appSrc, and the fetcher registered in imageLoader resolves it. Example: an
            // iconRes of 0 or null leads to ItemIcon(item, appSrc).
            val iconSrc = itemSrc.iconRes?.takeIf { it > 0 } ?: ItemIcon(itemSrc, appSrc)
            imageLoader.enqueue(
                ImageRequest.Builder(view.context)
                    .data(iconSrc)
                    .target(view)
                    .transformations(
                        RoundedCornersTransformation(
                            view.resources.getDimension(R.dimen.item_icon_round_corner_radius)
                        )
                    )
                    .build()
            )
        }
    }

    /**
     * This is not a binding adapter. It builds a new ImageLoader from the given context on every
     * call instead of using the shared imageLoader, and it shows placeholderRes while the url
     * loads.
     */
    fun loadUrlImage(context: Context, imageView: ImageView, url: String?, placeholderRes: Int) {
        val imageLoader = ImageLoader(context)
        val request = ImageRequest.Builder(context)
            .data(url) // 图片加载地址
            .target(imageView)
            .transformations(
                RoundedCornersTransformation(
                    context.resources.getDimension(R.dimen.wallet_item_icon_round_corner_radius)
                )
            )
            .placeholder(placeholderRes)
            .build()
        imageLoader.enqueue(request)
    }

    /**
     * 绑定卡片的背景颜色
     */
    @JvmStatic
    @BindingAdapter(value = ["backgroundState"])
    fun bindBackgroundState(view: CardSelectedItemView, iItem: IItem) {
        // Prepare items mirror their checked state as selection. They use the pressed color only
        // when finished with at least one child checked; for example, a finished item with
        // checkedCount 0 keeps the normal background.
        if (iItem is IPrepareGroupItem) {
            view.setIsSelected(iItem.isChecked())
            val index = if (iItem.isFinished() && iItem.checkedCount != 0) {
                com.oplus.sauaar.R.attr.couiColorCardPressed
            } else {
                com.oplus.sauaar.R.attr.couiColorCardBackground
            }
            view.refreshCardBg(
                COUIContextUtil.getAttrColor(
                    view.context,
                    index
                )
            )

        } else if (iItem is IDetailGroupItem) {
            // Detail items change only the color, by whether any child is checked, and leave the
            // selection state unchanged.
            view.refreshCardBg(
                COUIContextUtil.getAttrColor(
                    view.context,
                    if (iItem.checkedCount != 0) {
                        com.oplus.sauaar.R.attr.couiColorCardPressed
                    } else {
                        com.oplus.sauaar.R.attr.couiColorCardBackground
                    }
                )
            )
        } else {
            // Other items follow their own check only when highlighted; items that are not
            // highlighted always get the pressed color and keep their previous selection.
            if (iItem.isHighlighted) {
                view.setIsSelected(iItem.isChecked())
                view.refreshCardBg(
                    COUIContextUtil.getAttrColor(
                        view.context,
                        if (iItem.isChecked()) {
                            com.oplus.sauaar.R.attr.couiColorCardPressed
                        } else {
                            com.oplus.sauaar.R.attr.couiColorCardBackground
                        }
                    )
                )
            } else {
                view.refreshCardBg(
                    COUIContextUtil.getAttrColor(
                        view.context,
                        com.oplus.sauaar.R.attr.couiColorCardPressed
                    )
                )
            }
        }
    }

    @JvmStatic
    @BindingAdapter(value = ["checkState"])
    fun bindCheckState(checkBox: COUICheckBox, checkState: IItem) {
        // Group items pass checkedCount straight through as the check box state; single items map
        // to 2 when checked and 0 when not.
        checkBox.state = if (checkState is IPrepareGroupItem) {
            checkState.checkedCount
        } else if (checkState is IDetailGroupItem) {
            checkState.checkedCount
        } else {
            if (checkState.isChecked()) {
                2
            } else {
                0
            }
        }
        // Only highlighted items show the check box.
        checkBox.visibility = if (checkState.isHighlighted) View.VISIBLE else View.GONE
        // Prepare items use a separate enable rule from all other item types.
        checkBox.isEnabled = if (checkState is IPrepareGroupItem) {
            isPrepareCheckEnabled(checkState)
        } else {
            isCheckEnabled(checkState)
        }
    }

    @JvmStatic
    fun clearImageCache() {
        AppLogger.i(TAG, "clearImageCache")
        // Reading imageLoader here builds it if it was never used before; the ?. skips clearing
        // when the loader has no memory cache.
        imageLoader.memoryCache?.clear()
    }

    const val TAG = "DataBindingExt"
}
