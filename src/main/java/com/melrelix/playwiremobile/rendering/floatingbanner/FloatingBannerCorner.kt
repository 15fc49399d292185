/*
 * Names the four screen corners where a floating banner can be placed.
 */
package com.melrelix.playwiremobile.rendering.floatingbanner

enum class FloatingBannerCorner {
    TOP_LEFT,
    TOP_RIGHT,
    BOTTOM_LEFT,
    BOTTOM_RIGHT,
}
