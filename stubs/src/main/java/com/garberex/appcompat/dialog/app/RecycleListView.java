// Stand-in for the vendor UI library's RecycleListView (com.garberex.appcompat): the ListView that
// shows an alert dialog's items.
package com.garberex.appcompat.dialog.app;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * List of an alert dialog.
 */
public class RecycleListView extends ListView {

    public RecycleListView(Context context) {
        super(context);
    }

    public RecycleListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
