/*
 * Banner ad contract: a view, context-change hooks, and a playback-finished notice sent to
 * whichever delegate and loader are banner types.
 */
package com.melrelix.playwiremobile.ads

import android.view.ViewGroup

interface PMBannerAd : PMAd {
    val adView: ViewGroup

    fun willStartContextChange()

    fun didEndContextChange()

    fun notifyAdMediaFinishedPlaying() {
        (delegate as? PMBannerAdDelegate)?.bannerAdFinishedPlaying(this)
        (adLoader as? PMBannerAdLoader)?.bannerAdFinishedPlaying(this)
    }
}
