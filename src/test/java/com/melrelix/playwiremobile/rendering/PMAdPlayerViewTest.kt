/*
 * Runs a player view over a banner loaded from CONFIG in a Robolectric activity. The first test
 * checks that an impression counts only once the view is drawn inside the window, and that this
 * triggers the loader's automatic refresh. The second checks the mute toggle and how showControls
 * and showClose set the visibility of the controls.
 */
package com.melrelix.playwiremobile.rendering

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.CheckBox
import com.melrelix.playwiremobile.CONFIG
import com.melrelix.playwiremobile.ads.PMAd
import com.melrelix.playwiremobile.ads.PMAdDelegate
import com.melrelix.playwiremobile.ads.PMAdLoaderBuilder
import com.melrelix.playwiremobile.ads.PMBannerAd
import com.melrelix.playwiremobile.idleUntil
import com.melrelix.playwiremobile.initializeWith
import com.melrelix.playwiremobile.loadBanner
import com.melrelix.playwiremobile.logged
import com.melrelix.playwiremobile.notifier.PMNEventType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PMAdPlayerViewTest {
	@Test
	fun firstDrawImpressesTheAdWhichSchedulesTheAutomaticRefresh() {
		initializeWith(CONFIG)
		val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
		// Every banner this loader delivers is appended. The second entry can only come from the
		// automatic refresh that follows the first impression.
		val loader = PMAdLoaderBuilder("auto").buildBannerAdLoader(activity)
		val banners = mutableListOf<PMBannerAd?>()
		loader.load { banners += it }
		assertTrue(idleUntil { banners.size == 1 })
		val impressions = mutableListOf<PMAd>()
		// The delegate is set after loading so that only impressions made by drawing are recorded.
		banners[0]!!.delegate = object : PMAdDelegate {
			override fun adImpressed(ad: PMAd) { impressions += ad }
			override fun adClicked(ad: PMAd) {}
		}

		val playerView = PMAdPlayerView(activity, banners[0]!!, PMAdPlayerView.Layout.Type.MINIPLAYER)
		activity.setContentView(playerView)
		// Waits for layout, so the decor view has a non-zero size for the bitmap below.
		idleUntil { playerView.width > 0 }
		val decor = activity.window.decorView
		val canvas = Canvas(Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888))
		// Drawn while moved below the window, the view is not visible and makes no impression.
		playerView.translationY = decor.height.toFloat()
		playerView.draw(canvas)
		assertTrue(impressions.isEmpty())
		playerView.translationY = 0f
		// Drawing the whole decor with the view back in place makes the impression. The test then
		// waits for the refreshed banner it triggers.
		decor.draw(canvas)
		assertTrue(idleUntil { banners.size == 2 })
		assertEquals(listOf(banners[0]), impressions)
		// The player starts muted without any user action.
		assertTrue(playerView.isMuted)

		// The refreshed banner's impression must log that the automatic refresh count was reached.
		banners[1]!!.notifyAdImpressed()
		assertTrue(logged(PMNEventType.AdLoadingRefreshAutoCountReached))
	}

	@Test
	fun muteButtonTogglesAndControlsFollowShowControlsAndShowClose() {
		initializeWith(CONFIG)
		val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
		val view = PMAdPlayerView(activity, loadBanner("banner", activity)!!, PMAdPlayerView.Layout.Type.FULLSCREEN)
		// The mute button is found as the view's only CheckBox child.
		val mute = (0 until view.childCount).map { view.getChildAt(it) }.filterIsInstance<CheckBox>().single()
		val close = view.countdownCloseButton!!

		view.startAdContent()
		assertTrue(view.isMuted)
		mute.performClick()
		assertFalse(view.isMuted)

		view.showClose = false
		// Hiding close affects only the close button. Turning controls off hides both, even with
		// showClose true.
		assertEquals(listOf(View.VISIBLE, View.INVISIBLE), listOf(mute.visibility, close.visibility))
		view.showClose = true
		view.showControls = false
		assertEquals(listOf(View.INVISIBLE, View.INVISIBLE), listOf(mute.visibility, close.visibility))
	}
}
