/*
 * Declares a colored bar whose color and visibility can be read and set, and which can be reset
 * and updated. Its size, padding, offset, inset and height each take a flag for whether padding is
 * included. The nested defaults object has one helper per measurement. Each helper forces the flag
 * to true when bit 0 of its mask is set and otherwise passes the caller's flag through.
 */
package app.bars

import androidx.annotation.ColorInt

interface ColorBar {
  @ColorInt
  public fun getColor(): Int

  public fun setColor(@ColorInt color: Int): Unit

  public fun isVisible(): Boolean

  public fun setVisible(visible: Boolean): Unit

  public fun reset(): Unit

  public fun update(): Unit

  public fun getSize(includePadding: Boolean): Int

  public fun getPadding(includePadding: Boolean): Int

  public fun getOffset(includePadding: Boolean): Int

  public fun getInset(includePadding: Boolean): Int

  public fun getHeight(includePadding: Boolean): Int

  /**
   * Each helper ignores the handler argument and looks only at the lowest mask bit. For example,
   * mask 1 with includePadding false still calls getSize(true), while mask 0 or 2 passes false on
   * unchanged.
   */
  object ColorBarDefaults {
    public fun getSizeDefault(
      colorBar: ColorBar,
      includePadding: Boolean,
      `$mask`: Int,
      `$handler`: Any?,
    ): Int {
      val `$result`: Int
      if (`$mask` and 1 != 0) {
        `$result` = colorBar.getSize(true)
      } else  {
        `$result` = colorBar.getSize(includePadding)
      }
      return `$result`
    }

    public fun getPaddingDefault(
      colorBar: ColorBar,
      includePadding: Boolean,
      `$mask`: Int,
      `$handler`: Any?,
    ): Int {
      val `$result`: Int
      if (`$mask` and 1 != 0) {
        `$result` = colorBar.getPadding(true)
      } else  {
        `$result` = colorBar.getPadding(includePadding)
      }
      return `$result`
    }

    public fun getOffsetDefault(
      colorBar: ColorBar,
      includePadding: Boolean,
      `$mask`: Int,
      `$handler`: Any?,
    ): Int {
      val `$result`: Int
      if (`$mask` and 1 != 0) {
        `$result` = colorBar.getOffset(true)
      } else  {
        `$result` = colorBar.getOffset(includePadding)
      }
      return `$result`
    }

    public fun getInsetDefault(
      colorBar: ColorBar,
      includePadding: Boolean,
      `$mask`: Int,
      `$handler`: Any?,
    ): Int {
      val `$result`: Int
      if (`$mask` and 1 != 0) {
        `$result` = colorBar.getInset(true)
      } else  {
        `$result` = colorBar.getInset(includePadding)
      }
      return `$result`
    }

    public fun getHeightDefault(
      colorBar: ColorBar,
      includePadding: Boolean,
      `$mask`: Int,
      `$handler`: Any?,
    ): Int {
      val `$result`: Int
      if (`$mask` and 1 != 0) {
        `$result` = colorBar.getHeight(true)
      } else  {
        `$result` = colorBar.getHeight(includePadding)
      }
      return `$result`
    }
  }
}
