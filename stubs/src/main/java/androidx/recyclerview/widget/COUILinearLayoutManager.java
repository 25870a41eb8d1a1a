// Stand-in for the vendor UI library's COUILinearLayoutManager (placed by the vendor in the
// androidx recyclerview package): a vertical LinearLayoutManager.
package androidx.recyclerview.widget;

import android.content.Context;

/**
 * LinearLayoutManager for the app's lists (vertical).
 */
public class COUILinearLayoutManager extends LinearLayoutManager {

    public COUILinearLayoutManager(Context context) {
        super(context);
    }
}
