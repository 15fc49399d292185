package com.melrelix.playwiremobile.network

import android.content.Context
import com.melrelix.playwiremobile.ads.PMBannerAd
import com.melrelix.playwiremobile.ads.PMBannerAdLoader
import com.melrelix.playwiremobile.ads.PMInterstitialAd
import com.melrelix.playwiremobile.ads.PMInterstitialAdLoader
import com.melrelix.playwiremobile.config.PMConfig
import com.melrelix.playwiremobile.config.PMConfigUnit
import com.melrelix.playwiremobile.config.PMConfigUnitNetwork

/**
 * One load from an ad network. After done is called, isSuccess tells whether it filled, and the
 * filled ad is handed out as a banner or an interstitial.
 */
abstract class PMNetwork {
    /**
     * Meaningful only after load has called done. The mock network reads false before that.
     */
    abstract val isSuccess: Boolean

    /**
     * Calls done when the load has finished, whether it filled or not. Callers then read
     * isSuccess.
     */
    internal abstract fun load(context: Context, config: PMConfig, configUnit: PMConfigUnit, configUnitNetwork: PMConfigUnitNetwork, done: () -> Unit)

    /**
     * May return null when this network gives no banner.
     */
    abstract fun asBanner(loader: PMBannerAdLoader): PMBannerAd?

    abstract fun asInterstitial(loader: PMInterstitialAdLoader): PMInterstitialAd?
}
