package widget.res.attrs;

import com.ixlalor.backuprestore.R;

/**
 * Attribute sets of the older progress widgets.
 */
public final class StyleableAttrs {
    /**
     * In index order: capRounded, hiddenText, mode, radius, reachedColor, reachedHeight,
     * textColor, textMargin, textSize, unReachedColor, unReachedHeight.
     */
    public static final int[] BGAProgressBar = R.styleable.BGAProgressBar;

    /**
     * Holds constants only; the private constructor keeps it from being instantiated.
     */
    private StyleableAttrs() {
    }
}
