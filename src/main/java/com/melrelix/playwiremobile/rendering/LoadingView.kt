/*
 * Spinner that turns the whole view a full circle every second until stopped. It asks for 40 dp
 * square within the parent's limits.
 */
package com.melrelix.playwiremobile.rendering

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View
import android.view.animation.LinearInterpolator

/**
 * A spinner: an open white ring that turns while animating.
 */
internal class LoadingView(context: Context) : View(context) {
  private val density = resources.displayMetrics.density
  private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
    style = Paint.Style.STROKE
    strokeWidth = 4 * density
    color = Color.WHITE
  }
  /**
   * Rotating the view property, not the drawing, turns everything drawn; INFINITE keeps it going
   * until stopAnimating cancels it.
   */
  private val spin = ObjectAnimator.ofFloat(this, ROTATION, 0f, 360f).apply {
    duration = 1000
    repeatCount = ValueAnimator.INFINITE
    interpolator = LinearInterpolator()
  }

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    val size = (40 * density).toInt()
    // resolveSize keeps the 40 dp wish only where the measure specs allow it.
    setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec))
  }

  override fun onDraw(canvas: Canvas) {
    val inset = paint.strokeWidth
    // The inset keeps the stroke inside the bounds, and the 90° gap makes the turning visible.
    canvas.drawArc(inset, inset, width - inset, height - inset, 0f, 270f, false, paint)
  }

  fun startAnimating() = spin.start()

  fun stopAnimating() = spin.cancel()
}
