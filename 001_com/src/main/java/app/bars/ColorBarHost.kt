/*
 * Declares a host with the same color, visibility, reset and update controls as a bar, plus a
 * single padding query. Its defaults helper substitutes true for the padded flag when bit 0 of the
 * mask is set.
 */
package app.bars

import androidx.annotation.ColorInt

interface ColorBarHost {
  public fun setColor(@ColorInt color: Int): Unit

  @ColorInt
  public fun getColor(): Int

  public fun setVisible(visible: Boolean): Unit

  public fun isVisible(): Boolean

  public fun reset(): Unit

  public fun update(): Unit

  public fun getPadding(padded: Boolean): Int

  object ColorBarHostDefaults {
    public fun getPaddingDefault(
      colorBarHost: ColorBarHost,
      padded: Boolean,
      `$mask`: Int,
      `$handler`: Any?,
    ): Int {
      val `$result`: Int
      if (`$mask` and 1 != 0) {
        `$result` = colorBarHost.getPadding(true)
      } else  {
        `$result` = colorBarHost.getPadding(padded)
      }
      return `$result`
    }
  }
}
