/*
 * Follows one presenter through a banner's life. The banner loads into the holder, leaves it for
 * fullscreen, and comes back. When its media finishes in fullscreen it returns to the holder and a
 * fresh banner is loaded. Cleanup then drops the banner.
 */
package com.melrelix.playwiremobile.rendering

import android.app.Activity
import android.widget.FrameLayout
import com.melrelix.playwiremobile.CONFIG
import com.melrelix.playwiremobile.idleUntil
import com.melrelix.playwiremobile.initializeWith
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PMAdViewPresenterTest {
	@Test
	fun presentsTheBannerMovesItToFullscreenAndBackAndAgainAfterItFinished() {
		initializeWith(CONFIG)
		val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
		val holder = FrameLayout(activity).also { activity.setContentView(it) }
		val presenter = PMAdViewPresenter(activity, "banner")
		presenter.bannerHolder = holder
		assertTrue(idleUntil { presenter.banner != null })
		val first = presenter.banner!!
		assertSame(holder, first.adView.parent)

		// Pressing fullscreen moves the ad view into another parent, away from the holder.
		presenter.fullScreenPressed(PMAdPlayerView(activity, first, PMAdPlayerView.Layout.Type.MINIPLAYER))
		assertNotNull(first.adView.parent)
		assertNotSame(holder, first.adView.parent)
		presenter.resolveFullScreen()
		assertSame(holder, first.adView.parent)

		// The banner's media finishes while fullscreen: it comes back into the holder and the loader
		// reloads.
		presenter.resolveFullScreen()
		// The presenter becomes the delegate so the media-finished notice reaches it.
		first.delegate = presenter
		first.notifyAdMediaFinishedPlaying()
		assertSame(holder, first.adView.parent)
		// Waits until the loader replaces the finished banner with a new instance, which must also
		// land in the holder.
		assertTrue(idleUntil { presenter.banner !== first })
		val second = presenter.banner!!
		assertSame(holder, second.adView.parent)

		// The replacement banner can go fullscreen just as the first did.
		presenter.resolveFullScreen()
		assertNotSame(holder, second.adView.parent)

		presenter.cleanup()
		assertNull(presenter.banner)
	}
}
