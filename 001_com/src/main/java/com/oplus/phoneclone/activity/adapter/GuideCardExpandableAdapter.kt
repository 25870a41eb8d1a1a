/*
 * Shows a list of guide cards that fold and expand, each holding a carousel pager of animation
 * pages, and plays those pages one after another while a card is open. The first full bind of each
 * position runs an entrance animation and fills in the text and icon. It also attaches the
 * carousel pages, which are inflated once per card and cached in carouselViews. A click on a card
 * goes through VH.onCardClick, which folds the previous card with an "ExpandOrFold" payload and
 * toggles the clicked one. Auto-play is a loop: playCard starts a page and schedules a "Carousel"
 * payload, and that payload moves to the next page and calls playCard again. All cards share
 * currentCard, lastClickTime and a single autoPlayTask.
 */
package com.oplus.phoneclone.activity.adapter

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.view.animation.PathInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.RecyclerView

import com.garberex.appcompat.contextutil.COUIContextUtil
import com.garberex.appcompat.indicator.COUIPageIndicator
import com.garberex.appcompat.rotateview.COUIRotateView
import com.ixlalor.backuprestore.R
import com.oplus.anim.EffectiveAnimationView
import com.oplus.foundation.utils.TaskExecutorManager
import com.oplus.phoneclone.widget.CarouselViewPager
import com.oplus.phoneclone.widget.OplusViewPager

import com.oplus.backuprestore.common.utils.Logger

import com.oplus.backuprestore.utils.StatisticsUtils as StatisticsHelper

import pager.CarouselPagerAdapter

import java.util.HashMap
import java.util.TimerTask

class GuideCardExpandableAdapter : RecyclerView.Adapter<GuideCardExpandableAdapter.VH>() {

    private lateinit var context: Context
    private lateinit var titles: Array<String>
    private lateinit var subtitles: Array<String>
    private lateinit var iconResIds: Array<Int>
    private lateinit var animations: Array<Array<String>?>
    private lateinit var darkAnimations: Array<Array<String>?>
    private lateinit var carouselTitles: Array<Array<String>?>
    /**
     * Number of carousel pages per card. It is the modulus when a "Carousel" payload advances a
     * page, so a zero count for a card that auto-plays would throw ArithmeticException there.
     */
    private lateinit var carouselCounts: Array<Int>
    /**
     * When null, setupCarousel still adds one null entry per page, so the size check passes on
     * later binds and no inflation is tried again.
     */
    private var inflater: LayoutInflater? = null
    private lateinit var interpolator: PathInterpolator
    private var isDarkMode: Boolean = false
    private var isAllExpanded: Boolean = false
    /**
     * Index of the card clicked last. onPageSelected uses it to choose which card's animations to
     * stop and start.
     */
    private var currentCard: Int = 0
    /**
     * Shared by every holder, so the 500 ms click filter applies across the whole list and not per
     * card.
     */
    private var lastClickTime: Long = 0
    /**
     * One flag per position, so the entrance animation plays only on the first bind and not when a
     * holder is recycled or rebound.
     */
    private lateinit var cardShown: Array<Boolean>
    /**
     * Only one pending play step is tracked. A new schedule overwrites the reference, and
     * playCard, clicks, page changes and expansion cancel it first.
     */
    private var autoPlayTask: TimerTask? = null

    /**
     * Carousel pages per card, indexed [card][page]. They are kept across binds, so recycled
     * holders reuse the same page views instead of inflating new ones.
     */
    private lateinit var carouselViews: Array<MutableList<View?>>

    companion object {
        private const val TAG = "GuideCardExpandableAdapter"
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        styleCard(holder)

        // Once the entrance animation has run, nothing else sets these views visible, so the
        // rebind does it directly.
        if (isAllExpanded || cardShown[position]) {
            holder.smallTitle?.let { if (position == 0) it.visibility = View.VISIBLE }
            holder.rootLayout?.let { it.visibility = View.VISIBLE }
        }
        // The small title belongs to the first card only; this overrides the visibility set just
        // above.
        holder.smallTitle?.let {
            if (position == 0) {
                it.visibility = View.VISIBLE
            } else {
                it.visibility = View.GONE
            }
        }

        // The first card animates its title with the -1 timing and its root with no delay. Other
        // cards are staggered 30 ms per position, so position 3 starts after 90 ms.
        if (!cardShown[position]) {
            if (position == 0) {
                showCard(holder.smallTitle, -1, 0)
                showCard(holder.rootLayout, position, 0)
            } else {
                showCard(holder.rootLayout, position, (position * 30).toLong())
            }
            cardShown[position] = true
        }

        holder.foldGuideTitle?.text = titles[position]
        holder.guideSubtitle?.text = subtitles[position]
        holder.guideImage?.setImageDrawable(AppCompatResources.getDrawable(context, iconResIds[position]))
        // Binding the fold layout makes the card header send clicks to this holder's onCardClick.
        holder.bindCarouselView(position, holder.cardFoldLayout)
        setupCarousel(holder, position)
    }

    override fun onBindViewHolder(holder: VH, position: Int, payloads: MutableList<Any>) {
        if (payloads.isNotEmpty()) {
            // Only the last payload is read and earlier ones are dropped. A payload that is not a
            // Bundle would fail this cast.
            val bundle = payloads[payloads.size - 1] as Bundle
            // The default is true, so a "Carousel"-only payload never folds the card.
            val isExpandOrFold = bundle.getBoolean("ExpandOrFold", true)
            val isNeedPlayCarousel = bundle.getBoolean("Carousel", false)
            if (holder.isExpanded && !isExpandOrFold) {
                holder.expandOrFold(position, false)
            }
            if (isNeedPlayCarousel) {
                // The page wraps around: with 3 pages, page 2 advances to (2 + 1) % 3 = 0. The
                // next page then plays after 600 ms, once the pager has settled.
                holder.carouselPosition = (holder.carouselPosition + 1) % carouselCounts[position]
                holder.carouselViewPager?.setCurrentItem(holder.carouselPosition)
                autoPlayTask = TaskExecutorManager.launchDelayed(600) {
                    playCard(position, holder.carouselPosition)
                }
            }
        } else {
            onBindViewHolder(holder, position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        // This inflates with the adapter's stored context rather than the parent's context.
        val layoutInflater = LayoutInflater.from(context)
        val cardView = layoutInflater.inflate(R.layout.guide_card_layout, parent, false)
        return VH(cardView)
    }

    /**
     * The title count sets the item count, so every other per-card array must be at least this
     * long.
     */
    override fun getItemCount() = titles.size

    /**
     * Plays the cached page at carouselPosition, then schedules a "Carousel" payload once the
     * animation ends plus one second. For a 2000 ms animation, the next page comes after 3000 ms.
     * If the page is not cached or has no animation view, nothing is scheduled and the loop stops.
     */
    fun playCard(cardPosition: Int, carouselPosition: Int) {
        Logger.d(TAG, "play card: $cardPosition, carousel: $carouselPosition")
        autoPlayTask?.cancel()
        if (carouselViews[cardPosition].size > carouselPosition) {
            val animationView = carouselViews[cardPosition][carouselPosition]?.findViewById<EffectiveAnimationView>(R.id.guide_animation)
            animationView?.playAnimation()
            animationView?.let { animationView ->
                val duration = animationView.getDuration()
                autoPlayTask = TaskExecutorManager.launchDelayed(duration + 1000) {
                    val bundle = Bundle().apply {
                        putBoolean("Carousel", true)
                    }
                    notifyItemChanged(cardPosition, bundle)
                }
            }
        }
    }

    private fun setupCarousel(holder: VH, position: Int) {
        if (position > 0) {
            holder.pageIndicator?.visibility = View.GONE
        }

        // Inflation happens only when the cache is short. A partial list is cleared first, so
        // pages stay in index order.
        if (carouselViews[position].size < carouselCounts[position]) {
            carouselViews[position].clear()
            Logger.d(TAG, "setCarouselPage: inflate card: $position")
            for (i in 0 until carouselCounts[position]) {
                val carouselView = inflater?.inflate(R.layout.carousel_card, null)
                val animationView = carouselView?.findViewById<EffectiveAnimationView>(R.id.guide_animation)
                // This reads the property and discards the value, so it has no effect here.
                animationView?.imageAssetsFolder

                if (isDarkMode) {
                    animationView?.setAnimation(darkAnimations[position]?.get(i))
                } else {
                    animationView?.setAnimation(animations[position]?.get(i))
                }

                // Each page plays once per playCard call and does not loop, because the adapter
                // drives the repetition through payloads.
                animationView?.repeatMode = ValueAnimator.RESTART
                animationView?.repeatCount = 0
                val titleView = carouselView?.findViewById<TextView>(R.id.carousel_title)
                titleView?.text = carouselTitles[position]?.get(i)
                titleView?.setTextColor(COUIContextUtil.getAttrColor(context, com.oplus.sauaar.R.attr.couiColorSecondNeutral))
                carouselViews[position].add(carouselView)
            }
        }
        // The cached pages are shared across holders, so their click listener is pointed at the
        // holder that is showing this card now.
        for (carouselView in carouselViews[position]) {
            holder.bindCarouselView(position, carouselView)
        }
        // A limit equal to the page count keeps all pages attached, so the cached animation views
        // stay alive while the user swipes.
        holder.carouselViewPager?.offscreenPageLimit = carouselCounts[position]
        // The listener is replaced on each bind so that it refers to this holder.
        holder.carouselViewPager?.setOnPageChangeListener(PageChangeListener(holder))
        holder.carouselViewPager?.adapter = CarouselPagerAdapter(carouselViews[position])
        holder.pageIndicator?.setDotsCount(carouselCounts[position])
        holder.pageIndicator?.setOnDotClickListener { currentItem -> selectCarouselPage(holder, currentItem) }
    }

    /**
     * The colours are reapplied on every bind because holders are recycled between cards.
     */
    private fun styleCard(holder: VH) {
        holder.cardFoldLayout?.setBackgroundResource(R.drawable.corner_shape)

        val colorPrimaryText = COUIContextUtil.getAttrColor(context, com.oplus.sauaar.R.attr.couiColorPrimaryNeutral)
        val colorSecondText = COUIContextUtil.getAttrColor(context, com.oplus.sauaar.R.attr.couiColorSecondNeutral)

        holder.smallTitle?.setTextColor(colorSecondText)
        holder.foldGuideTitle?.setTextColor(colorPrimaryText)
        holder.guideSubtitle?.setTextColor(colorSecondText)
        holder.foldIndicator?.setImageResource(com.oplus.sauaar.R.drawable.coui_app_expander_close_default)

        if (isDarkMode) {
            holder.guideImage?.alpha = 0.8f
        }
    }

    /**
     * Fades the view in and slides it up by a dimension. Position -1 selects title timing (fade
     * 200 ms, slide 417 ms); cards use fade 280 ms and slide 460 ms.
     */
    private fun showCard(view: View?, position: Int, delay: Long) {
        Logger.d(TAG, "showCard")
        val height: Float
        val alpha: Long
        val move: Long
        if (position == -1) {
            height = context.resources.getDimensionPixelSize(R.dimen.guide_card_translate_y_title).toFloat()
            alpha = 200
            move = 417
        } else {
            height = context.resources.getDimensionPixelSize(R.dimen.guide_card_translate_y).toFloat()
            alpha = 280
            move = 460
        }
        val alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f)
        val moveAnimator = ObjectAnimator.ofFloat(view, "translationY", height, 0f)
        val alphaInterpolator = PathInterpolator(0.33f, 0f, 0.67f, 1f)
        val moveInterpolator = PathInterpolator(0.22f, 0.12f, 0f, 1f)
        alphaAnimator.duration = alpha
        alphaAnimator.interpolator = alphaInterpolator
        moveAnimator.duration = move
        moveAnimator.interpolator = moveInterpolator
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(moveAnimator, alphaAnimator)
        // The view is made visible only when the fade starts, so it can stay hidden during the
        // start delay.
        alphaAnimator.addListener(ShowOnStartListener(view))
        animatorSet.startDelay = delay
        animatorSet.start()
    }

    private fun selectCarouselPage(holder: VH, currentItem: Int) {
        holder.carouselViewPager?.currentItem = currentItem
    }

    inner class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val rootLayout = itemView.findViewById<RelativeLayout>(R.id.root)
        val smallTitle = itemView.findViewById<TextView>(R.id.guide_small_title)
        val cardFoldLayout = itemView.findViewById<LinearLayout>(R.id.card_fold)
        val subtitleLayout = itemView.findViewById<LinearLayout>(R.id.parent_subtitle_layout)
        val rightLayout = itemView.findViewById<LinearLayout>(R.id.parent_right_layout)
        val childLayout = itemView.findViewById<LinearLayout>(R.id.child_layout)
        val foldGuideTitle = itemView.findViewById<TextView>(R.id.fold_guide_title)
        val guideSubtitle = itemView.findViewById<TextView>(R.id.guide_subtitle)
        val guideImage = itemView.findViewById<ImageView>(R.id.guide_image)
        val foldIndicator = itemView.findViewById<COUIRotateView>(R.id.fold_indicator)
        val carouselViewPager = itemView.findViewById<CarouselViewPager>(R.id.guide_viewpager)
        val pageIndicator = itemView.findViewById<COUIPageIndicator>(R.id.page_indicator)
        /**
         * Holds the animator built by expand or fold; animateHeight configures and starts it.
         */
        private var heightAnimator: ValueAnimator? = null
        /**
         * This is set as soon as expand or fold starts, not when its animation ends.
         */
        var isExpanded = false
        var carouselPosition = 0
        private var cardClickListener: View.OnClickListener? = null
        /**
         * Updated on each bindCarouselView call; the shared click listener reads it at click time.
         */
        private var boundPosition = 0

        /**
         * Writes the animated integer as the layout height. The params are assigned back so the
         * view lays out again.
         */
        private fun updateLayoutHeight(layout: LinearLayout?, valueAnimator: ValueAnimator) {
            val intValue = valueAnimator.animatedValue as Int
            val layoutParams = layout?.layoutParams
            layoutParams?.height = intValue
            layout?.layoutParams = layoutParams
        }

        /**
         * The listener is built once per holder and reports the position passed on the latest
         * call.
         */
        fun bindCarouselView(position: Int, carouselView: View?) {
            boundPosition = position
            if (cardClickListener == null) {
                cardClickListener = View.OnClickListener {
                    onCardClick(boundPosition)
                }
            }
            carouselView?.setOnClickListener(cardClickListener)
        }

        /**
         * If another card is clicked, currentCard moves to it, and the previous card gets a fold
         * payload, which folds it only if it is expanded. If the expanded card itself is clicked,
         * auto-play and its current page stop before it folds.
         */
        private fun onCardClick(position: Int) {
            if (shouldHandleClick()) {
                val previousCard = currentCard
                if (position != previousCard) {
                    currentCard = position
                    val bundle = Bundle().apply {
                        putBoolean("ExpandOrFold", false)
                    }
                    notifyItemChanged(previousCard, bundle)
                } else if (isExpanded) {
                    autoPlayTask?.cancel()
                    if (carouselViews[position].size > carouselPosition) {
                        val animationView = carouselViews[position][carouselPosition]?.findViewById<EffectiveAnimationView>(R.id.guide_animation)
                        animationView?.cancelAnimation()
                    }
                }
                Logger.d(TAG, "click, pre: $previousCard, pos: $position")
                // The status sent below is the state after this call. It stays the same when the
                // card has no cached page at carouselPosition, because expandOrFold then does
                // nothing.
                expandOrFold(position, !isExpanded)
                val map = HashMap<String, String>()
                map["quick_guide_card_type"] = "$position"
                map["quick_guide_card_status"] = "$isExpanded"
                StatisticsHelper.reportEvent(context, "quick_guide_card_expand_or_fold", map)
            }
        }

        // Ignores clicks that come within 500 ms of the last handled one
        fun shouldHandleClick(): Boolean {
            val elapsedRealtime = SystemClock.elapsedRealtime()
            // Worked example: with the last click at 1000 ms, a click at 1400 ms is ignored and
            // the time stays 1000, so a click at 1501 ms is accepted.
            val shouldHandle = elapsedRealtime - lastClickTime > 500
            lastClickTime = if (shouldHandle) {
                elapsedRealtime
            } else {
                lastClickTime
            }
            return shouldHandle
        }

        /**
         * When expanding, the subtitle and right parts fade out together over 100 ms and are then
         * set GONE, after which the child fades in. When folding, the child fades out first, then
         * the subtitle and right parts reappear and fade in.
         */
        fun animateFoldState(isExpand: Boolean) {
            if (isExpand) {
                val alpha1 = ObjectAnimator.ofFloat(childLayout, "alpha", 0f, 1f)
                val alpha2 = ObjectAnimator.ofFloat(subtitleLayout, "alpha", 1f, 0f)
                val alpha3 = ObjectAnimator.ofFloat(rightLayout, "alpha", 1f, 0f)

                alpha1.duration = 100
                alpha2.duration = 100
                alpha3.duration = 100

                alpha2.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationCancel(animation: Animator) {}
                    override fun onAnimationStart(animation: Animator) {}
                    override fun onAnimationRepeat(animation: Animator) {}

                    override fun onAnimationEnd(animation: Animator) {
                        subtitleLayout?.visibility = View.GONE
                        rightLayout?.visibility = View.GONE
                    }
                })

                val animatorSet = AnimatorSet()
                animatorSet.interpolator = LinearInterpolator()
                animatorSet.play(alpha2).with(alpha3)
                animatorSet.play(alpha1).after(alpha2)
                animatorSet.start()
            } else {
                val alpha1 = ObjectAnimator.ofFloat(subtitleLayout, "alpha", 0f, 1f)
                val alpha2 = ObjectAnimator.ofFloat(rightLayout, "alpha", 0f, 1f)
                val alpha3 = ObjectAnimator.ofFloat(childLayout, "alpha", 1f, 0f)

                alpha3.duration = 100
                alpha1.duration = 100
                alpha2.duration = 100

                alpha1.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationCancel(animation: Animator) {}
                    override fun onAnimationEnd(animation: Animator) {}
                    override fun onAnimationRepeat(animation: Animator) {}

                    override fun onAnimationStart(animation: Animator) {
                        subtitleLayout?.visibility = View.VISIBLE
                        rightLayout?.visibility = View.VISIBLE
                    }
                })

                val animatorSet = AnimatorSet()
                animatorSet.interpolator = LinearInterpolator()
                animatorSet.play(alpha1).with(alpha2)
                animatorSet.play(alpha3).before(alpha1)
                animatorSet.start()
            }
        }

        fun expand() {
            // The height goes from 0 to the expanded height. When it starts, it begins the
            // cross-fade and shows the child layout.
            heightAnimator = ValueAnimator.ofInt(0, context.resources.getDimensionPixelSize(R.dimen.expand_card_height))
            val layout = heightAnimator
            layout?.addListener(object : Animator.AnimatorListener {
                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}

                override fun onAnimationStart(animation: Animator) {
                    animateFoldState(true)
                    childLayout?.visibility = View.VISIBLE
                }
            })
            isExpanded = true
            // Only the child layout's height is animated; cardFoldLayout just has to exist.
            cardFoldLayout?.let { animateHeight(childLayout) }
            foldIndicator?.startRotateAnimation()
        }

        fun fold() {
            // The reverse of expand. The child layout is set GONE only after the height reaches 0,
            // so its content stays visible while it shrinks.
            heightAnimator = ValueAnimator.ofInt(context.resources.getDimensionPixelSize(R.dimen.expand_card_height), 0)
            heightAnimator?.addListener(object : Animator.AnimatorListener {
                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}

                override fun onAnimationStart(animation: Animator) {
                    animateFoldState(false)
                }

                override fun onAnimationEnd(animation: Animator) {
                    childLayout?.visibility = View.GONE
                }
            })
            isExpanded = false
            cardFoldLayout?.let { animateHeight(childLayout) }
            foldIndicator?.startRotateAnimation()
        }

        /**
         * The 417 ms duration matches the delay in expandOrFold, so playback starts as the
         * expansion finishes.
         */
        private fun animateHeight(layout: LinearLayout?) {
            heightAnimator?.run {
                duration = 417
                interpolator = this@GuideCardExpandableAdapter.interpolator
                addUpdateListener { updateLayoutHeight(layout, it) }
                start()
            }
        }

        /**
         * Does nothing unless a cached page exists at carouselPosition. Folding stops that page's
         * animation, and expanding schedules it to play after the 417 ms height animation.
         */
        fun expandOrFold(position: Int, isExpand: Boolean) {
            Logger.d(TAG, "expandOrFold: pos: $position, $isExpand")
            if (carouselViews[position].size > carouselPosition) {
                val animationView = carouselViews[position][carouselPosition]?.findViewById<EffectiveAnimationView>(R.id.guide_animation)
                if (!isExpand) {
                    animationView?.cancelAnimation()
                    fold()
                } else {
                    expand()
                    autoPlayTask?.cancel()
                    autoPlayTask = TaskExecutorManager.launchDelayed(417) {
                        playCard(position, carouselPosition)
                    }
                }
            }
        }
    }

    /**
     * Passes pager events on to the holder's page indicator and restarts auto-play on the newly
     * selected page.
     */
    inner class PageChangeListener(private var holder: VH?) : OplusViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {
            holder?.pageIndicator?.onPageScrollStateChanged(state)
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            holder?.pageIndicator?.onPageScrolled(position, positionOffset, positionOffsetPixels)
        }

        override fun onPageSelected(currentCarousel: Int) {
            holder?.pageIndicator?.onPageSelected(currentCarousel)
            holder?.carouselPosition = currentCarousel
            Logger.d(TAG, "onPageSelected: currentCard: $currentCard, currentCarousel: $currentCarousel")
            autoPlayTask?.cancel()
            // This loops over the pages of currentCard, not the card of the holder whose pager
            // fired. It stops every other page and schedules the selected one to play after 417
            // ms.
            for (i in carouselViews[currentCard].indices) {
                val animationView = carouselViews[currentCard][i]?.findViewById<EffectiveAnimationView>(R.id.guide_animation)
                if (i != currentCarousel) {
                    animationView?.cancelAnimation()
                } else {
                    autoPlayTask?.cancel()
                    autoPlayTask = TaskExecutorManager.launchDelayed(417) {
                        playCard(currentCard, currentCarousel)
                    }
                }
            }
        }
    }
}
