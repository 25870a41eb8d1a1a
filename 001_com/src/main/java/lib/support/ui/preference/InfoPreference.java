package lib.support.ui.preference;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import lib.support.settings.preference.BasePreference;

/**
 * Read-only row that shows a question as its title and the whole answer as its summary; it cannot
 * be clicked.
 */
@SuppressWarnings("deprecation")
public class InfoPreference extends BasePreference {

    public InfoPreference(Context context) {
        super(context);
        // Not selectable, so tapping the row neither highlights it nor clicks it.
        setSelectable(false);
    }

    /**
     * The phone switch questions are listed flush with the screen edge, without the icon column.
     */
    public void applySwitchStyle() {
        setIconSpaceReserved(false);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        TextView summary = view.findViewById(android.R.id.summary);
        if (summary != null) {
            // The summary holds the whole answer, so the line limit of the row layout is lifted.
            summary.setMaxLines(Integer.MAX_VALUE);
        }
    }
}
