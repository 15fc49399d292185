package com.melrelix.playwiremobile.rendering

import com.melrelix.playwiremobile.ads.PMBannerAd

/**
 * Delegate methods for a [PMAdViewPresenter] to be controlled or know about ad events
 *
 */
interface PMAdViewPresenterDelegate {
    /**
     * Called when [PMAdViewPresenter] changes their [PMAdViewPresenter.banner]. This happens when
     * the [PMBannerAdLoader] delivers a banner.
     */
    fun didChangeAdPresenterBanner(
        presenter: PMAdViewPresenter,
        oldBanner: PMBannerAd?,
        newBanner: PMBannerAd?
    )
}
