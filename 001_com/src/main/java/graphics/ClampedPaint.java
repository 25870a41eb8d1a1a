package graphics;

import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.os.LocaleList;

import androidx.annotation.NonNull;

import androidx.core.math.MathUtils;

/**
 * {@code ClampedPaint} 类用于管理Paint，内部主要功能：设置透明度的时候进行数据clamp.
 *
 */
public class ClampedPaint extends Paint {

    /**
     * Create a new paint with default settings.
     */
    public ClampedPaint() {
    }

    /**
     * Create a new paint with the specified flags. Use setFlags() to change
     * these after the paint has been created.
     *
     * @param flags Initial flag bits, as if they were passed via setFlags().
     */
    public ClampedPaint(int flags) {
        super(flags);
    }

    /**
     * Create a new paint with the specified PorterDuff.Mode
     *
     * @param mode -- the XferMode to be applied to colors/images which are drawn
     *             while this paint is in effect.
     */
    public ClampedPaint(PorterDuff.Mode mode) {
        super();
        setXfermode(new PorterDuffXfermode(mode));
    }

    /**
     * Create a new paint with the specified flags and PorterDuff.Mode
     *
     * @param flags -- Initial flag bits, as if they were passed via setFlags().
     * @param mode - the XferMode to be applied to colors/images which are
     * drawn while this paint is in effect.
     */
    public ClampedPaint(int flags, PorterDuff.Mode mode) {
        super(flags);
        setXfermode(new PorterDuffXfermode(mode));
    }

    /**
     * Set the specified alpha component.
     *
     * @param a set the alpha component [0..255] of this paint's color. If below 0, the 0
     *          will be used (i.e. treated like 0), and if above 0xFF, 0xFF will be
     *          used (i.e. treated like 0xFF).
     */
    @Override
    public void setAlpha(int a) {
        if (Build.VERSION.SDK_INT < 30) {
            int color = getColor();
            color = (color & 0x00FFFFFF) | (MathUtils.clamp(a, 0, 255) << 24);
            setColor(color);
        } else {
            super.setAlpha(MathUtils.clamp(a, 0, 255));
        }
    }

    /**
     * Text locale changes are ignored.
     */
    @Override
    public void setTextLocales(@NonNull LocaleList locales) {
    }
}
