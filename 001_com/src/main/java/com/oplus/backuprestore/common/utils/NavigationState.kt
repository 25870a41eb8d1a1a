package com.oplus.backuprestore.common.utils

/**
 * How a screen shows the navigation bar: with its own background, or transparent over the content.
 */
enum class NavigationState {
    /**
     * The bar keeps its own background, and content stays clear of it.
     */
    NORMAL,
    /**
     * Needs R or later; applyNavigationBar treats it as NORMAL below that.
     */
    TRANSPARENT
}
