/*
 * Names the four screen corners a floating banner can be pinned to.
 */
package com.melrelix.playwiremobile.rendering.floatingbanner

enum class FloatingViewCorner {
    TOP_LEFT,
    TOP_RIGHT,
    BOTTOM_LEFT,
    BOTTOM_RIGHT
}
