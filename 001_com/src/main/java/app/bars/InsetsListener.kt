/*
 * Receives applied window insets and a notice when the insets are reset.
 */
package app.bars

import androidx.core.view.WindowInsetsCompat

interface InsetsListener {
  public fun onApplyWindowInsets(windowInsets: WindowInsetsCompat): Unit

  public fun onInsetsReset(): Unit
}
