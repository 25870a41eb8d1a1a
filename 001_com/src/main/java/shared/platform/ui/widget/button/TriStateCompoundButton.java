package shared.platform.ui.widget.button;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * A compound button that also takes an undecided state (null), e.g. for a "select all" box of a
 * partly selected list; it shows unchecked.
 */
public abstract class TriStateCompoundButton extends CompoundButton {
    /**
     * Only the four-argument constructor is given, so subclasses must pass defStyleAttr and
     * defStyleRes.
     */
    public TriStateCompoundButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * @param checked true, false, or null for the undecided state, which shows unchecked
     */
    public void setTriStateChecked(Boolean checked) {
        // Null and false both end up unchecked, so isChecked cannot tell the undecided state from
        // false.
        super.setChecked(Boolean.TRUE.equals(checked));
    }
}
