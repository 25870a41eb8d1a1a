package utils;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Inflates the sync list's rows with the inflater of the screen that shows them.
 */
public class LayoutInflaterWrapper {
    private final LayoutInflater mInflater;

    /**
     * Rows are inflated through the screen's inflater, so they pick up that screen's theme.
     */
    public LayoutInflaterWrapper(LayoutInflater inflater) {
        mInflater = inflater;
    }

    public View inflate(int layoutRes, ViewGroup parent) {
        // attachToRoot is false: parent only supplies layout params, and the list adds the row
        // itself.
        return mInflater.inflate(layoutRes, parent, false);
    }
}
