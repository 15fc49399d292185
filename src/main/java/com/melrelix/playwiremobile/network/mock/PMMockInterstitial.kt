/*
 * Mock interstitial that attaches its own player view to the loader's activity and tears it down
 * on close. present builds the view, registers itself as its delegate and starts the countdown.
 * The close press then reaches cleanup, which detaches the view.
 */
package com.melrelix.playwiremobile.network.mock

import android.view.ViewGroup
import com.melrelix.playwiremobile.ads.PMAdDelegate
import com.melrelix.playwiremobile.ads.PMAdLoader
import com.melrelix.playwiremobile.ads.PMInterstitialAd
import com.melrelix.playwiremobile.network.PMNetwork
import com.melrelix.playwiremobile.rendering.PMAdPlayerView
import com.melrelix.playwiremobile.rendering.PMAdPlayerViewDelegate

/**
 * A mock full-screen ad: present shows a PMMockAdPlayerView over the loader's activity, and its
 * close button removes it again.
 */
internal class PMMockInterstitial(
    override val adLoader: PMAdLoader,
    override val network: PMNetwork
) : PMInterstitialAd, PMAdPlayerViewDelegate {
    override var delegate: PMAdDelegate? = null
    override val isVideo: Boolean
        get() = false

    private var adView: PMMockAdPlayerView? = null

    override fun present() {
        // Without an activity in the loader configuration, present silently does nothing.
        val activity = adLoader.configuration.activity ?: return
        val view = PMMockAdPlayerView(activity, this, PMAdPlayerView.Layout.Type.FULLSCREEN)
        // With this as delegate, the view's close press comes back to closePressed and so to
        // cleanup.
        view.delegate = this
        // addContentView puts the view above the existing content, as the last child of the
        // content frame.
        activity.addContentView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        view.startCloseButtonAnimation()
        adView = view
    }

    override fun cleanup() {
        // cleanup only detaches and forgets the view, so calling it again does nothing.
        adView?.let { (it.parent as? ViewGroup)?.removeView(it) }
        adView = null
    }

    override fun closePressed(adPlayerView: PMAdPlayerView) = cleanup()

    override fun fullScreenPressed(adPlayerView: PMAdPlayerView) {}
}
