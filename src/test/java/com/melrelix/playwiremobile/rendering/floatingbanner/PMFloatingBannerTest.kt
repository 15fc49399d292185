/*
 * Tests how a floating banner moves its presenter's ad view between an inline container and a
 * floating window. Assigning a view to inlineView puts the ad there and hides the window.
 * Assigning null shows the window in the preferred corner. Dragging snaps the window to the
 * nearest corner and a tap counts as a click, but a superimposed window ignores drags. Fullscreen
 * fills the window and later restores its corner bounds.
 */
package com.melrelix.playwiremobile.rendering.floatingbanner

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import com.melrelix.playwiremobile.CONFIG
import com.melrelix.playwiremobile.idleUntil
import com.melrelix.playwiremobile.initializeWith
import com.melrelix.playwiremobile.rendering.PMAdPlayerView
import com.melrelix.playwiremobile.rendering.PMAdViewPresenter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PMFloatingBannerTest {
    private lateinit var activity: Activity
    private lateinit var inline: FrameLayout
    private lateinit var presenter: PMAdViewPresenter
    private lateinit var floatingView: PMFloatingView
    private lateinit var floatingBanner: PMFloatingBanner
    /**
     * The floating window's layout params; bounds reads its x, y, width and height.
     */
    private val window get() = floatingView.layoutParams as WindowManager.LayoutParams
    private val bounds get() = listOf(window.x, window.y, window.width, window.height)

    @Before
    fun setUp() {
        initializeWith(CONFIG)
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        inline = FrameLayout(activity).also { activity.setContentView(it) }
        presenter = PMAdViewPresenter(activity, "banner")
        floatingView = PMFloatingView(activity)
        floatingBanner = PMFloatingBanner(presenter, floatingView)
        // Waits for the first banner before assigning inlineView, so every test starts with the ad
        // inline.
        assertTrue(idleUntil { presenter.banner != null })
        floatingBanner.inlineView = inline
    }

    /**
     * Sends down, move and up with one timestamp. Equal start and end points therefore make a tap
     * rather than a drag.
     */
    private fun drag(fromX: Float, fromY: Float, toX: Float, toY: Float) {
        val time = SystemClock.uptimeMillis()
        for ((action, x, y) in listOf(Triple(MotionEvent.ACTION_DOWN, fromX, fromY), Triple(MotionEvent.ACTION_MOVE, toX, toY), Triple(MotionEvent.ACTION_UP, toX, toY))) {
            floatingView.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0))
        }
    }

    @Test
    fun bannerMovesFromInlineToTheCornerAndBack() {
        val adView = presenter.banner!!.adView
        assertSame(inline, adView.parent)
        // Switching to another inline container moves the ad straight there and keeps the window
        // hidden.
        val other = FrameLayout(activity).also { activity.addContentView(it, ViewGroup.LayoutParams(100, 100)) }
        floatingBanner.inlineView = other
        assertSame(other, adView.parent)
        assertEquals(View.INVISIBLE, floatingView.visibility)
        floatingBanner.inlineView = inline

        floatingBanner.preferredCorner = FloatingViewCorner.TOP_LEFT
        floatingBanner.inlineView = null
        assertSame(floatingView, adView.parent)
        assertEquals(View.VISIBLE, floatingView.visibility)
        // In the top-left corner the window sits at 0,0 and measures 180 by 150 dp.
        assertEquals(listOf(0, 0, 180.dpToPx(activity), 150.dpToPx(activity)), bounds)

        floatingBanner.inlineView = inline
        assertSame(inline, adView.parent)
        assertEquals(View.INVISIBLE, floatingView.visibility)

        // The window stays attached while hidden. Cleanup both detaches it and removes the ad from
        // its parent.
        assertTrue(floatingView.isAttachedToWindow)
        floatingBanner.cleanup()
        assertEquals(null, adView.parent)
        assertFalse(floatingView.isAttachedToWindow)
    }

    @Test
    fun cornerWindowIsDraggedAndSnapsToTheNearestCornerButTheSuperimposedOneStays() {
        floatingBanner.preferredCorner = FloatingViewCorner.TOP_LEFT
        floatingBanner.inlineView = null
        // Waits until layout has sized the view to the window's width, so the drag below uses real
        // dimensions.
        assertTrue(idleUntil { floatingView.width == window.width })
        val screen = activity.resources.displayMetrics

        // The drag ends near the bottom-right, so the window must snap flush to the screen's right
        // and bottom edges.
        drag(10f, 10f, screen.widthPixels - 60f, screen.heightPixels - 60f)
        assertTrue(idleUntil { window.x == screen.widthPixels - floatingView.width && window.y == screen.heightPixels - floatingView.height })
        // A tap clicks the window once.
        var clicks = 0
        floatingView.setOnClickListener { clicks++ }
        drag(10f, 10f, 10f, 10f)
        // Idling lets the posted click run before it is counted.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, clicks)

        // With an inline view set again, the window's bounds are recorded and must survive the
        // drag.
        floatingBanner.inlineView = inline
        val superimposed = bounds
        drag(10f, 10f, 100f, 100f)
        assertEquals(superimposed, bounds)
    }

    @Test
    fun fullscreenInTheCornerFillsTheWindowAndRestoresItsBounds() {
        floatingBanner.inlineView = null
        val cornered = bounds
        val playerView = PMAdPlayerView(activity, presenter.banner!!, PMAdPlayerView.Layout.Type.MINIPLAYER)

        floatingBanner.fullScreenPressed(playerView)
        // Fullscreen moves the window to 0,0 and fills the screen. A second press restores the
        // corner bounds saved before.
        assertEquals(listOf(0, 0, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT), bounds)
        floatingBanner.fullScreenPressed(playerView)
        assertEquals(cornered, bounds)
    }
}
