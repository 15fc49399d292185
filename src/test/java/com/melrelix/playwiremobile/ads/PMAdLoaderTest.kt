/*
 * Exercises ad loaders on top of a library initialized from CONFIG. It covers refusals, banner
 * fill into a PMBannerView, no-fill with and without the mock network, manual refresh limits, and
 * an interstitial's presentation, countdown and close. Most checks look for PMNotifier events in
 * the log and wait on the main looper through idleUntil.
 */
package com.melrelix.playwiremobile.ads

import android.app.Activity
import android.view.ViewGroup
import android.widget.TextView
import com.melrelix.playwiremobile.CONFIG
import com.melrelix.playwiremobile.app
import com.melrelix.playwiremobile.idleUntil
import com.melrelix.playwiremobile.initializeWith
import com.melrelix.playwiremobile.loadBanner
import com.melrelix.playwiremobile.logged
import com.melrelix.playwiremobile.network.mock.PMMockAdPlayerView
import com.melrelix.playwiremobile.notifier.PMNEventType
import com.melrelix.playwiremobile.rendering.PMAdPlayerView
import com.melrelix.playwiremobile.rendering.PMBannerView
import com.melrelix.playwiremobile.resetAds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class PMAdLoaderTest {
    @Test
    fun loaderRefusesBeforeInitializationForUnknownUnitsAndOnSecondUse() {
        // With no initialization, a load must come back null.
        resetAds()
        assertNull(loadBanner("banner"))
        assertTrue(logged(PMNEventType.AdLoadingUserSDKNoInitialized))

        initializeWith(CONFIG)
        // "nope" names no unit in CONFIG.
        assertNull(loadBanner("nope"))
        assertTrue(logged(PMNEventType.AdLoadingUserBadUnitName))

        val loader = PMAdLoaderBuilder("banner").buildBannerAdLoader(app)
        // A loader takes one load call; the second is logged as a repeat, and second stays null.
        loader.load {}
        var second: PMBannerAd? = null
        loader.load { second = it }
        assertTrue(logged(PMNEventType.AdLoadingUserMultiple))
        assertNull(second)
    }

    @Test
    fun mockNetworkFillsABannerViewWithTheUnitName() {
        initializeWith(CONFIG)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val bannerView = PMBannerView(activity, PMAdLoaderBuilder("banner").buildBannerAdLoader(activity))
        activity.setContentView(bannerView)

        // The banner view gets one child once the mock ad is in.
        assertTrue(idleUntil { bannerView.childCount == 1 })
        // The mock ad shows its unit name, two view levels down.
        assertEquals("banner", ((bannerView.getChildAt(0) as ViewGroup).getChildAt(0) as TextView).text)
        assertTrue(logged(PMNEventType.AdLoadingNetworkFill))
    }

    @Test
    fun unitWithoutAFillingNetworkReportsNoFillUnlessMocked() {
        initializeWith(CONFIG)
        // "absent" is of type Vast, so initializing it fails and is recorded as false.
        assertEquals(false, com.melrelix.playwiremobile.PlaywireMobileAds.networkInitializationData["absent"])
        assertNull(loadBanner("unfilled"))
        assertTrue(logged(PMNEventType.AdLoadingResultNoFill))

        ShadowLog.reset()
        // Mocking with rate 0.0 uses a network that never fills. That gives a network no-fill
        // instead of the unit-level no-fill.
        assertNull(loadBanner("unfilled") { it.with(true).with(0.0) })
        assertTrue(logged(PMNEventType.AdLoadingNetworkNoFill))
        // Mocking at the default rate 1.0 always fills.
        assertNotNull(loadBanner("unfilled") { it.with(true) })
    }

    @Test
    fun manualRefreshLoadsNewBannersWithinItsTimeAndCount() {
        initializeWith(CONFIG)
        // In CONFIG the banner unit has manualTime 0 and manualMaxCount 2.
        val loader = PMAdLoaderBuilder("banner").buildBannerAdLoader(app)
        val banners = mutableListOf<PMBannerAd?>()
        loader.load { banners += it }
        assertTrue(idleUntil { banners.size == 1 })

        loader.refresh()
        assertTrue(idleUntil { banners.size == 2 })
        assertNotNull(banners[1])
        // A refresh delivers a new banner object, not the earlier one.
        assertNotSame(banners[0], banners[1])

        // An immediate refresh is refused as too soon, even with manualTime 0. After waiting over
        // a second, the next one is accepted.
        loader.refresh()
        assertTrue(logged(PMNEventType.AdLoadingUserRefreshManualSoon))
        Thread.sleep(1100)
        loader.refresh()
        assertTrue(idleUntil { banners.size == 3 })
        assertFalse(logged(PMNEventType.AdLoadingRefreshManualCountReached))
        loader.refresh()
        // Two refreshes have loaded, matching manualMaxCount 2, so this one is refused.
        assertTrue(logged(PMNEventType.AdLoadingRefreshManualCountReached))
    }

    @Test
    fun interstitialShowsOverItsActivityCountsDownAndCloses() {
        initializeWith(CONFIG)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var ad: PMFullScreenAd? = null
        // with(activity) gives present an activity to attach to.
        PMAdLoaderBuilder("interstitial").with(activity).buildInterstitialAdLoader().load(activity) { result: PMFullScreenAd? -> ad = result }
        assertTrue(idleUntil { ad != null })

        ad!!.present()
        val content = activity.findViewById<ViewGroup>(android.R.id.content)!!
        // present added the player view as the last child of the activity's content.
        val view = content.getChildAt(content.childCount - 1) as PMMockAdPlayerView
        assertEquals(PMAdPlayerView.Layout.Type.FULLSCREEN, view.layout)
        assertTrue((0 until view.adContentContainer.childCount).any { (view.adContentContainer.getChildAt(it) as? TextView)?.text == "interstitial" })
        val closeButton = view.countdownCloseButton!!
        // The interstitial unit has timeToClose 1, so the ring starts below 100 and fills within
        // the five-second wait.
        assertTrue(closeButton.filling < 100)
        assertTrue(idleUntil { closeButton.filling == 100 })

        // Clicking the close button detaches the whole player view from the activity.
        closeButton.performClick()
        assertNull(view.parent)
    }
}
