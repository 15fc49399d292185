package com.melrelix.playwiremobile.rendering.floatingbanner

/**
 * State of a PMFloatingBanner, recomputed by initializeState and advanced by the inlineView
 * setter.
 */
enum class FloatingBannerState {
    PREPARING, // Nothing has been loaded into either the FloatingView or the inline container
    PREPARED, // A banner has been prepared but not displayed
    INLINE, // A banner is displaying in the inline container
    CORNERED // A banner is displaying in the FloatingView corner
}
