/*
 * Draws a round close button whose ring grows clockwise from the top over the given seconds.
 * startAnimating drives filling from 0 to 100 in a straight line, and each change redraws the
 * view. destroy stops the animator.
 */
package com.melrelix.playwiremobile.rendering

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View
import android.view.animation.LinearInterpolator

/**
 * A round close button whose ring fills over the countdown of the given seconds. filling is the
 * part of the ring drawn, in percent.
 */
internal class CountdownCloseButton(context: Context, private val seconds: Int) : View(context) {
  private val density = resources.displayMetrics.density
  private val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.DKGRAY }
  private val ringPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
    style = Paint.Style.STROKE
    strokeWidth = 2 * density
    color = Color.WHITE
  }
  private var animator: ValueAnimator? = null

  var filling: Int = 0
    set(value) {
      field = value
      invalidate()
    }

  init {
    contentDescription = "Close"
  }

  fun startAnimating() {
    // Cancelling first keeps a restart from leaving two animators writing filling.
    animator?.cancel()
    animator = ValueAnimator.ofInt(0, 100).apply {
      // Seconds are widened to milliseconds as a Long; for example, 1 second gives 1000 ms.
      duration = seconds * 1000L
      interpolator = LinearInterpolator()
      addUpdateListener { filling = it.animatedValue as Int }
      start()
    }
  }

  fun destroy() {
    animator?.cancel()
    animator = null
  }

  override fun onDraw(canvas: Canvas) {
    val centerX = width / 2f
    val centerY = height / 2f
    val radius = minOf(width, height) / 2f
    // The ring is inset by its stroke width so that it stays inside the disc.
    val ring = radius - ringPaint.strokeWidth
    // Each arm of the cross reaches a third of the radius from the centre.
    val arm = radius / 3
    canvas.drawCircle(centerX, centerY, radius, backgroundPaint)
    // The arc starts at the top (-90°) and sweeps 3.6° per percent; for example, filling 50 gives
    // a half ring.
    canvas.drawArc(centerX - ring, centerY - ring, centerX + ring, centerY + ring, -90f, filling * 3.6f, false, ringPaint)
    canvas.drawLine(centerX - arm, centerY - arm, centerX + arm, centerY + arm, ringPaint)
    canvas.drawLine(centerX + arm, centerY - arm, centerX - arm, centerY + arm, ringPaint)
  }
}
