package com.melrelix.playwiremobile.rendering.floatingbanner

import android.content.Context

/**
 * Scales dp by screen density and truncates toward zero, so 10 dp at density 2.625 gives 26 px.
 */
internal fun Int.dpToPx(context: Context) = (this * context.resources.displayMetrics.density).toInt()
