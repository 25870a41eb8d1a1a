package common.base.res;

import com.ixlalor.backuprestore.R;

/**
 * Attribute sets the library widgets read from the theme.
 */
public final class Styleables {
    /**
     * The index is the attribute's place in OPTextAppearance, for TypedArray lookups.
     */
    public static final int[] OPTextAppearance = R.styleable.OPTextAppearance;
    public static final int OPTextAppearance_android_textSize = R.styleable.OPTextAppearance_android_textSize;

    private Styleables() {
    }
}
