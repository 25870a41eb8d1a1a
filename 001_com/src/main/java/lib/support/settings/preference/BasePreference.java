package lib.support.settings.preference;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

/**
 * Plain preference row of the settings screens: a title and a summary, declared in XML or built in
 * code.
 */
@SuppressWarnings("deprecation")
public class BasePreference extends Preference {

    /**
     * Rows built in code; the title and summary are set on the row afterwards.
     */
    public BasePreference(Context context) {
        super(context);
    }

    /**
     * Inflating a preference XML calls this one; the attributes carry the title and summary.
     */
    public BasePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
