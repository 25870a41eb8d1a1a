package pager

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

/**
 * Shows the given, already inflated [views] as the pages of a carousel.
 */
class CarouselPagerAdapter(private val views: List<View?>) : PagerAdapter() {

    override fun getCount(): Int = views.size

    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // A null entry still gets a page, an empty view, so positions stay aligned with views.
        val view = views[position] ?: View(container.context)
        (view.parent as? ViewGroup)?.removeView(view)
        // addView throws for a view that still has a parent, so it is detached from any earlier
        // container first.
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }
}
