/*
 * Implements both insets callbacks as empty bodies, so an open subclass can override only the one
 * it needs.
 */
package app.bars

import androidx.core.view.WindowInsetsCompat

open class NoOpInsetsListener() : InsetsListener {
  public override fun onApplyWindowInsets(windowInsets: WindowInsetsCompat): Unit {
  }

  public override fun onInsetsReset(): Unit {
  }
}
