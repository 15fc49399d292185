/*
 * Places the floating banner window at a screen corner, lets the user drag it, and on release
 * animates it to the nearest allowed corner. apply works out the corner position from the
 * manager's size in dp and the delegate's safe-area insets. It then adds the window or moves the
 * existing one. Touches reach isPanHandled, which records the start point on down, moves the
 * window on move and snaps on up. The layout params live on the floating view, so the drag, the
 * snap and later apply calls all edit the same object.
 */
package com.melrelix.playwiremobile.rendering.floatingbanner

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.graphics.PixelFormat
import android.view.Gravity
import android.view.MotionEvent
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.core.graphics.Insets
import kotlin.math.pow
import kotlin.math.sqrt

internal class CorneredStrategy(
    private val manager: PMFloatingBannerManager,
    private val initialCorner: FloatingBannerCorner,
    private var availableCorners: Set<FloatingBannerCorner>
) : PMFloatingBannerStrategy {
    private val floatingView = manager.floatingView
    private val windowManager = floatingView.windowManager
    /**
     * This is stored on the floating view rather than here, so it persists across strategies and
     * the touch handler sees whatever apply created.
     */
    private var windowLayoutParams: WindowManager.LayoutParams?
        get() = floatingView.windowLayoutParams
        set(value) { floatingView.windowLayoutParams = value }
    /**
     * These are snapshots taken at ACTION_DOWN: the window offset and the raw screen touch point
     * the drag is measured from.
     */
    private var initialX = 0
    private var initialY = 0
    private var initialTouchX = 0f
    private var initialTouchY = 0f
    /**
     * This is set while a snap animation runs, so an ACTION_UP during it does not start a second,
     * competing snap.
     */
    private var isSnapping = false

    /**
     * With gravity TOP|START, x and y are pixel offsets from the top-left. For example, a 1080 px
     * wide screen with a 200 dp banner at density 2 (400 px) and no right inset gives TOP_RIGHT an
     * x of 680.
     */
    override fun apply(animated: Boolean) {
        val context = floatingView.context
        val floatingWidth = manager.floatingSize.width.dpToPx(context)
        val floatingHeight = manager.floatingSize.height.dpToPx(context)
        val safeAreaInsets = manager.delegate?.floatingManagerViewInsets(manager) ?: Insets.NONE
        val initialX: Int
        val initialY: Int
        val gravity = Gravity.TOP or Gravity.START
        when (initialCorner) {
            FloatingBannerCorner.TOP_LEFT -> {
                initialX = safeAreaInsets.left
                initialY = safeAreaInsets.top
            }

            FloatingBannerCorner.TOP_RIGHT -> {
                initialX = context.resources.displayMetrics.widthPixels - floatingWidth - safeAreaInsets.right
                initialY = safeAreaInsets.top
            }

            FloatingBannerCorner.BOTTOM_LEFT -> {
                initialX = safeAreaInsets.left
                initialY = context.resources.displayMetrics.heightPixels - floatingHeight - safeAreaInsets.bottom
            }

            FloatingBannerCorner.BOTTOM_RIGHT -> {
                initialX = context.resources.displayMetrics.widthPixels - floatingWidth - safeAreaInsets.right
                initialY = context.resources.displayMetrics.heightPixels - floatingHeight - safeAreaInsets.bottom
            }
        }

        // Only the first apply adds the window. The params are stored before addView so later
        // drags and snaps edit this same instance, and later applies move or resize it instead.
        if (windowLayoutParams == null) {
            val params = WindowManager.LayoutParams(
                floatingWidth, floatingHeight,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
            ).apply {
                this.gravity = gravity
                this.x = initialX
                this.y = initialY
            }
            windowLayoutParams = params

            windowManager.addView(floatingView, params)
        } else {
            if (animated) {
                floatingView.animate(initialX, initialY, floatingWidth, floatingHeight)
            } else {
                floatingView.updateViewLayout(initialX, initialY, floatingWidth, floatingHeight)
            }
        }
    }

    /**
     * There is nothing to undo here, because the window and its params stay with the floating view
     * for the next strategy.
     */
    override fun release() { }

    /**
     * Every path returns true, including a null event or any other action, so the floating view
     * treats all its touches as handled.
     */
    override fun isPanHandled(event: MotionEvent?): Boolean {
        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
                this.initialTouchX = event.rawX
                this.initialTouchY = event.rawY
                // If no params exist yet, the drag is measured from 0,0.
                this.initialX = windowLayoutParams?.x ?: 0
                this.initialY = windowLayoutParams?.y ?: 0
                return true
            }

            MotionEvent.ACTION_UP -> {
                if (!isSnapping) snapToNearestAvailableCorner()
                return true
            }

            MotionEvent.ACTION_MOVE -> {
                // Raw screen coordinates are used, so the delta is unaffected by the window moving
                // under the finger. For example, down at rawX 300 with x 50, then a move to rawX
                // 380, gives x 130.
                val deltaX = event.rawX - initialTouchX
                val deltaY = event.rawY - initialTouchY

                windowLayoutParams?.x = (initialX + deltaX).toInt()
                windowLayoutParams?.y = (initialY + deltaY).toInt()
                windowManager.updateViewLayout(floatingView, windowLayoutParams)
                return true
            }
        }

        return true
    }

    /**
     * Float exponentiation goes through Double because kotlin.math.pow is called on the Double
     * value here.
     */
    private fun pow(value: Float, exponent: Int): Float {
        return value.toDouble().pow(exponent.toDouble()).toFloat()
    }

    // Animates the view to the closest of the allowed corners.
    private fun snapToNearestAvailableCorner() {
        isSnapping = true

        val params = windowLayoutParams ?: return

        val context = floatingView.context
        val screenWidth = context.resources.displayMetrics.widthPixels
        val screenHeight = context.resources.displayMetrics.heightPixels

        // This uses the view's laid-out pixel size rather than manager.floatingSize, so the
        // targets match what is on screen.
        val bannerWidth = floatingView.width
        val bannerHeight = floatingView.height

        val safeAreaInsets = manager.delegate?.floatingManagerViewInsets(manager) ?: Insets.NONE

        // If availableCorners is empty, the target stays at the current position and the animation
        // does not move the banner.
        var nearestX = params.x
        var nearestY = params.y
        var minDistance = Double.MAX_VALUE

        availableCorners.forEach { corner ->
            val x: Float
            val y: Float

            when (corner) {
                FloatingBannerCorner.TOP_LEFT -> {
                    x = safeAreaInsets.left.toFloat()
                    y = safeAreaInsets.top.toFloat()
                }

                FloatingBannerCorner.TOP_RIGHT -> {
                    x = (screenWidth - bannerWidth - safeAreaInsets.right).toFloat()
                    y = safeAreaInsets.top.toFloat()
                }

                FloatingBannerCorner.BOTTOM_LEFT -> {
                    x =  safeAreaInsets.left.toFloat()
                    y = (screenHeight - bannerHeight - safeAreaInsets.bottom).toFloat()
                }

                FloatingBannerCorner.BOTTOM_RIGHT -> {
                    x = (screenWidth - bannerWidth - safeAreaInsets.right).toFloat()
                    y = (screenHeight - bannerHeight - safeAreaInsets.bottom).toFloat()
                }
            }

            // This is the straight-line distance from the current offset to the corner. For
            // example, from (100, 900), TOP_LEFT (0,0) is about 905 away while BOTTOM_LEFT
            // (0,1000) is about 141, so bottom-left wins. The strict < keeps the first corner
            // iterated on a tie.
            val distance = sqrt(pow(x - params.x, 2) + pow(y - params.y, 2))
            if (distance < minDistance) {
                minDistance = distance.toDouble()
                nearestX = x.toInt()
                nearestY = y.toInt()
            }
        }

        // X and Y are separate animators, each pushing the shared params to the window manager.
        // The same duration and interpolator keep them in step.
        val animatorX = ValueAnimator.ofInt(params.x, nearestX)
        val animatorY = ValueAnimator.ofInt(params.y, nearestY)
        animatorX.duration = 250
        animatorY.duration = 250
        animatorX.interpolator = AccelerateDecelerateInterpolator()
        animatorY.interpolator = AccelerateDecelerateInterpolator()

        animatorX.addUpdateListener {
            params.x = it.animatedValue as Int
            windowManager.updateViewLayout(floatingView, params)
        }
        animatorY.addUpdateListener {
            params.y = it.animatedValue as Int
            windowManager.updateViewLayout(floatingView, params)
        }

        val animatorSet = AnimatorSet()
        animatorSet.playTogether(animatorX, animatorY)
        // The flag is cleared on both end and cancel, so a cancelled snap does not block future
        // ones.
        animatorSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                isSnapping = false
            }

            override fun onAnimationCancel(animation: Animator) {
                isSnapping = false
            }
        })
        animatorSet.start()
    }
}
