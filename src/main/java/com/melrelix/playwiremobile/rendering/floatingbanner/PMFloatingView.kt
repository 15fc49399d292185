/*
 * Hosts content in its own application window, which it adds to the window manager when it is
 * constructed, at zero size until placed. Callers place it either over a given container, using
 * that container's position in its window, or at one of four screen corners. Only the corner
 * layout turns on dragging. While the user drags, touch deltas move the shared window layout
 * params directly, and lifting the finger animates the window to the closest corner. Full screen
 * saves a copy of the current bounds and expands the window, and exiting restores them; every
 * change goes through the same params object handed back to the window manager.
 */
package com.melrelix.playwiremobile.rendering.floatingbanner

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.PixelFormat
import android.graphics.Rect
import android.util.AttributeSet
import android.util.Size
import android.view.Gravity
import android.view.MotionEvent
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout

import androidx.core.graphics.Insets

import kotlin.math.sqrt

/**
 * Every constructor runs the same window setup, so creating an instance already attaches a window,
 * and cleanup is what removes it.
 */
class PMFloatingView : FrameLayout {
    /**
     * Corner size in dp. layoutCornered converts it to pixels, while the snap uses the view's
     * current pixel width and height instead.
     */
    var corneredSize: Size = Size(180, 150)
    /**
     * Gaps from the screen edges, applied as pixel values without conversion by both the corner
     * layout and the snap.
     */
    var corneredMargins: Insets = Insets.NONE
    /**
     * Order only matters for ties: the snap keeps the first corner found at the smallest distance,
     * so BOTTOM_LEFT wins an exact tie.
     */
    private val corners =
        listOf(FloatingViewCorner.BOTTOM_LEFT, FloatingViewCorner.BOTTOM_RIGHT, FloatingViewCorner.TOP_LEFT, FloatingViewCorner.TOP_RIGHT)
    /**
     * True from the start of a snap until its animation ends or is cancelled. A second release, or
     * the same release seen through both touch paths, therefore does not start another snap.
     */
    private var isSnapping: Boolean = false
    private val windowManager: WindowManager
    /**
     * Window position and raw screen touch point captured at ACTION_DOWN. Each move offsets from
     * these values, not from the previous move.
     */
    private var initialX: Int = 0
    private var initialY: Int = 0
    private var initialTouchX: Float = 0f
    private var initialTouchY: Float = 0f
    /**
     * The one params object that every layout, drag and animation mutates and passes back to the
     * window manager; each constructor sets it.
     */
    private var windowLayoutParams: WindowManager.LayoutParams? = null
    private var isFullScreen: Boolean = false
    /**
     * A separate copy of the bounds taken on entering full screen, so later in-place changes to
     * windowLayoutParams do not overwrite it.
     */
    private var originalLayoutParams: WindowManager.LayoutParams? = null
    /**
     * Set only by the two layout methods: true after layoutCornered and false after
     * layoutSuperimposed.
     */
    private var isPanEnabled: Boolean = false

    constructor(context: Context) : super(context, null, 0) {
        windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager

        // Starts at 0 x 0, so nothing shows until a layout method sizes it. NOT_FOCUSABLE leaves
        // key input with the window underneath.
        val layoutParams = WindowManager.LayoutParams(
            0,
            0,
            WindowManager.LayoutParams.TYPE_APPLICATION,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            PixelFormat.TRANSLUCENT
        )
        // Top-start gravity makes x and y offsets from the top-left, which the corner positions
        // are computed against.
        layoutParams.gravity = Gravity.TOP or Gravity.START
        windowLayoutParams = layoutParams

        windowManager.addView(this, windowLayoutParams)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs, 0) {
        windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val layoutParams = WindowManager.LayoutParams(
            0,
            0,
            WindowManager.LayoutParams.TYPE_APPLICATION,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            PixelFormat.TRANSLUCENT
        )
        layoutParams.gravity = Gravity.TOP or Gravity.START
        windowLayoutParams = layoutParams

        windowManager.addView(this, windowLayoutParams)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val layoutParams = WindowManager.LayoutParams(
            0,
            0,
            WindowManager.LayoutParams.TYPE_APPLICATION,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            PixelFormat.TRANSLUCENT
        )
        layoutParams.gravity = Gravity.TOP or Gravity.START
        windowLayoutParams = layoutParams

        windowManager.addView(this, windowLayoutParams)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return if (isFullScreen) {
            super.onTouchEvent(event)
        } else {
            // A tap on a clickable view is clicked once by super.onTouchEvent; any other view
            // reports the tap itself when it ends.
            if (event?.action == MotionEvent.ACTION_UP && !isClickable) performClick()
            // handlePan always returns true, so super.onTouchEvent still runs and its result is
            // what is returned.
            handlePan(event) && super.onTouchEvent(event)
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return if (isFullScreen) {
            super.onInterceptTouchEvent(ev)
        } else {
            // Panning runs here so that drags starting on a child still move the window. Its
            // result is ignored and super decides interception, so children keep receiving events.
            handlePan(ev)
            super.onInterceptTouchEvent(ev)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun handlePan(event: MotionEvent?): Boolean {
        // Only the cornered window can be dragged; the superimposed one stays over its container.
        if (!isPanEnabled) return true
        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
                initialTouchX = event.rawX
                initialTouchY = event.rawY
                initialX = windowLayoutParams?.x ?: 0
                initialY = windowLayoutParams?.y ?: 0
            }

            MotionEvent.ACTION_MOVE -> {
                // Example: a touch down at raw (100, 200) with the window at (50, 60), then a move
                // to (130, 180), gives deltas (30, -20) and a window at (80, 40). Because the
                // offset is absolute, handling the same move twice gives the same position.
                val deltaX = event.rawX - initialTouchX
                val deltaY = event.rawY - initialTouchY
                windowLayoutParams?.x = (initialX + deltaX).toInt()
                windowLayoutParams?.y = (initialY + deltaY).toInt()
                windowManager.updateViewLayout(this, windowLayoutParams)
            }

            MotionEvent.ACTION_UP -> {
                if (!isSnapping) {
                    snapToNearestAvailableCorner()
                }
            }
        }
        return true
    }

    /**
     * Squares via Math.pow on Double, then narrows back to Float for the distance sum.
     */
    private fun Float.pow(power: Int): Float = Math.pow(this.toDouble(), power.toDouble()).toFloat()

    /**
     * Picks, among the four corners, the top-left position closest to the window's current one,
     * then animates there over 250 ms with both axes running together.
     */
    private fun snapToNearestAvailableCorner() {
        isSnapping = true
        val layoutParams = windowLayoutParams ?: return
        val screenWidth = context.resources.displayMetrics.widthPixels
        val screenHeight = context.resources.displayMetrics.heightPixels

        val margins = corneredMargins

        var minDistance = Double.MAX_VALUE
        var targetX = layoutParams.x
        var targetY = layoutParams.y

        for (corner in corners) {
            val (x, y) = when (corner) {
                // Example: on a 1080 x 1920 screen with a 300 x 250 view and no margins, bottom
                // right is (780, 1670). A window at (700, 1500) is about 188 px from it and over
                // 1500 px from either top corner, so it snaps bottom right.
                FloatingViewCorner.BOTTOM_RIGHT -> (screenWidth - width - margins.right).toFloat() to (screenHeight - height - margins.bottom).toFloat()
                FloatingViewCorner.TOP_RIGHT -> (screenWidth - width - margins.right).toFloat() to margins.top.toFloat()
                FloatingViewCorner.BOTTOM_LEFT -> margins.left.toFloat() to (screenHeight - height - margins.bottom).toFloat()
                FloatingViewCorner.TOP_LEFT -> margins.left.toFloat() to margins.top.toFloat()
            }
            val distance = sqrt((x - layoutParams.x).pow(2) + (y - layoutParams.y).pow(2))
            // Strict less-than keeps the earlier corner in the list when two distances are equal.
            if (distance < minDistance) {
                minDistance = distance.toDouble()
                targetX = x.toInt()
                targetY = y.toInt()
            }
        }

        val animatorX = ValueAnimator.ofInt(layoutParams.x, targetX)
        val animatorY = ValueAnimator.ofInt(layoutParams.y, targetY)
        animatorX.duration = 250
        animatorY.duration = 250
        animatorX.interpolator = AccelerateDecelerateInterpolator()
        animatorY.interpolator = AccelerateDecelerateInterpolator()
        // Each axis writes its own field of the shared params and pushes the whole object, so one
        // frame may update the window layout twice.
        animatorX.addUpdateListener {
            layoutParams.x = it.animatedValue as Int
            windowManager.updateViewLayout(this, layoutParams)
        }
        animatorY.addUpdateListener {
            layoutParams.y = it.animatedValue as Int
            windowManager.updateViewLayout(this, layoutParams)
        }
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(animatorX, animatorY)
        // Both end and cancel clear the flag, so a later release can snap again.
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

    /**
     * Returns the system status bar height only when the context is an Activity whose visible
     * display frame begins below the top of the screen; otherwise returns 0.
     */
    private fun calculateStatusBarHeight(): Int {
        val activity = context as? Activity ?: return 0
        val rect = Rect()
        activity.window.decorView.getWindowVisibleDisplayFrame(rect)
        return if (rect.top != 0) {
            context.resources.getDimensionPixelSize(context.resources.getIdentifier("status_bar_height", "dimen", "android"))
        } else {
            0
        }
    }

    /**
     * Writes position and size into the shared params and applies them at once, without animation.
     * MATCH_PARENT is accepted for the size.
     */
    internal fun updateViewLayout(targetX: Int, targetY: Int, width: Int, height: Int) {
        windowLayoutParams?.apply {
            this.x = targetX
            this.y = targetY
            this.width = width
            this.height = height
            windowManager.updateViewLayout(this@PMFloatingView, this)
        }
    }

    /**
     * Tweens x, y, width and height from their current values to the targets with one duration and
     * easing. All four write to the same params, so the window moves and resizes together.
     * completion runs on end and also on cancel.
     */
    internal fun animate(targetX: Int, targetY: Int, width: Int, height: Int, duration: Long, completion: (() -> Unit)?) {
        windowLayoutParams?.let {
            val animatorX = ValueAnimator.ofInt(it.x, targetX)
            val animatorY = ValueAnimator.ofInt(it.y, targetY)
            val animatorWidth = ValueAnimator.ofInt(it.width, width)
            val animatorHeight = ValueAnimator.ofInt(it.height, height)
            animatorX.interpolator = AccelerateDecelerateInterpolator()
            animatorY.interpolator = AccelerateDecelerateInterpolator()
            animatorWidth.interpolator = AccelerateDecelerateInterpolator()
            animatorHeight.interpolator = AccelerateDecelerateInterpolator()
            animatorX.duration = duration
            animatorY.duration = duration
            animatorWidth.duration = duration
            animatorHeight.duration = duration
            animatorX.addUpdateListener { animator: ValueAnimator ->
                it.x = animator.animatedValue as Int
                windowManager.updateViewLayout(this, it)
            }
            animatorY.addUpdateListener { animator: ValueAnimator ->
                it.y = animator.animatedValue as Int
                windowManager.updateViewLayout(this, it)
            }
            animatorWidth.addUpdateListener { animator: ValueAnimator ->
                it.width = animator.animatedValue as Int
                windowManager.updateViewLayout(this, it)
            }
            animatorHeight.addUpdateListener { animator: ValueAnimator ->
                it.height = animator.animatedValue as Int
                windowManager.updateViewLayout(this, it)
            }
            val animatorSet = AnimatorSet()
            animatorSet.playTogether(animatorX, animatorY, animatorWidth, animatorHeight)
            animatorSet.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    completion?.invoke()
                }
                override fun onAnimationCancel(animation: Animator) {
                    completion?.invoke()
                }
            })
            animatorSet.start()
        }
    }

    /**
     * Leaves full screen first so the saved bounds are dropped, then removes the window
     * synchronously. The view is no longer attached afterwards, so this must be the last call.
     */
    internal fun cleanup() {
        if (isFullScreen) {
            exitFullScreen()
        }
        windowManager.removeViewImmediate(this)
    }

    /**
     * Toggles between the two modes based on the flag alone.
     */
    internal fun resolveFullScreen() {
        if (!isFullScreen) {
            enterFullScreen()
        } else {
            exitFullScreen()
        }
    }

    /**
     * Sets the flag, then copies x, y, width and height into the saved params. After that the
     * window fills its parent from the origin.
     */
    private fun enterFullScreen() {
        isFullScreen = true
        windowLayoutParams?.let {
            val newLayoutParams = WindowManager.LayoutParams(
                it.width,
                it.height,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
            )
            newLayoutParams.gravity = Gravity.TOP or Gravity.START
            newLayoutParams.x = it.x
            newLayoutParams.y = it.y
            originalLayoutParams = newLayoutParams
        }
        updateViewLayout(0, 0, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    internal fun exitFullScreen() {
        // Returns early only when neither the flag nor a saved copy is set, so a leftover copy is
        // still restored and cleared.
        if (!isFullScreen && originalLayoutParams == null) return
        originalLayoutParams?.let {
            this.updateViewLayout(it.x, it.y, it.width, it.height)
        }
        isFullScreen = false
        originalLayoutParams = null
    }

    /**
     * Matches the container's bounds: its position in its window, moved up by the status bar
     * height when one is detected, and its current pixel size, which is 0 until the container has
     * been laid out.
     */
    fun layoutSuperimposed(targetView: ViewGroup) {
        val statusBarHeight = calculateStatusBarHeight()
        val locationInWindow = IntArray(2)
        targetView.getLocationInWindow(locationInWindow)
        val x = locationInWindow[0]
        val y = locationInWindow[1] - statusBarHeight
        val width = targetView.width
        val height = targetView.height
        isPanEnabled = false
        updateViewLayout(x, y, width, height)
    }

    /**
     * Example: 180 x 150 dp at density 2.75 gives 495 x 412 px. On a 1080 x 2340 screen with no
     * margins, BOTTOM_RIGHT places the window at (585, 1928).
     */
    fun layoutCornered(corner: FloatingViewCorner) {
        val screenWidth = context.resources.displayMetrics.widthPixels
        val screenHeight = context.resources.displayMetrics.heightPixels
        val width = corneredSize.width.dpToPx(context)
        val height = corneredSize.height.dpToPx(context)
        val margins = corneredMargins

        val x: Int
        val y: Int
        when (corner) {
            FloatingViewCorner.BOTTOM_RIGHT -> {
                x = screenWidth - width - margins.right
                y = screenHeight - height - margins.bottom
            }
            FloatingViewCorner.TOP_RIGHT -> {
                x = screenWidth - width - margins.right
                y = 0 + margins.top
            }
            FloatingViewCorner.BOTTOM_LEFT -> {
                x = 0 + margins.left
                y = screenHeight - height - margins.bottom
            }
            FloatingViewCorner.TOP_LEFT -> {
                x = 0 + margins.left
                y = 0 + margins.top
            }
        }

        isPanEnabled = true
        updateViewLayout(x, y, width, height)
    }

    /**
     * Places the window at the bottom-right corner by default.
     */
    fun layoutCornered() {
        layoutCornered(FloatingViewCorner.BOTTOM_RIGHT)
    }
}

/**
 * Scales by display density and truncates toward zero, so 150 dp at 2.625 gives 393 px.
 */
internal fun Int.dpToPx(context: Context) = (this * context.resources.displayMetrics.density).toInt()
