// Stand-in for the vendor UI library's COUIRecyclerView (placed by the vendor in the androidx
// recyclerview package): the app's list view, a plain RecyclerView here.
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * RecyclerView used by the app's list screens.
 */
public class COUIRecyclerView extends RecyclerView {

    public COUIRecyclerView(Context context) {
        super(context);
    }

    public COUIRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
