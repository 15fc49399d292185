/*
 * A frame layout that acts as its own presenter's banner holder and delegate, so each delivered
 * banner's ad view is placed inside it.
 */
package com.melrelix.playwiremobile.rendering

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout

import com.melrelix.playwiremobile.ads.PMBannerAd
import com.melrelix.playwiremobile.ads.PMBannerAdLoader

class PMBannerView(context: Context, bannerLoader: PMBannerAdLoader) :
	FrameLayout(context), PMAdViewPresenterDelegate {

	private val presenter = PMAdViewPresenter(bannerLoader).also {
		it.bannerHolder = this
		it.delegate = this
	}

	override fun didChangeAdPresenterBanner(
		presenter: PMAdViewPresenter,
		oldBanner: PMBannerAd?,
		newBanner: PMBannerAd?
	) {
		// Each new banner and its player view report back to the presenter, so playback end and
		// fullscreen presses reach it.
		newBanner?.delegate = presenter
		(newBanner?.adView as? PMAdPlayerView)?.delegate = presenter
	}
}
