/*
 * Banner ad whose view is a PMMockBannerView labelled with the unit name. It is never a video, and
 * cleanup and the context-change hooks do nothing.
 */
package com.melrelix.playwiremobile.network.mock

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import com.melrelix.playwiremobile.ads.PMAdDelegate
import com.melrelix.playwiremobile.ads.PMAdLoader
import com.melrelix.playwiremobile.ads.PMBannerAd
import com.melrelix.playwiremobile.ads.PMBannerAdLoader
import com.melrelix.playwiremobile.config.PMConfigUnitSize
import com.melrelix.playwiremobile.network.PMNetwork

internal class PMMockBanner(
    override val adLoader: PMAdLoader,
    override val network: PMNetwork
) : PMBannerAd {
    override var delegate: PMAdDelegate? = null

    override fun cleanup() {
    }

    override val isVideo: Boolean
        get() = false

    private var bannerView: PMMockBannerView? = null
    /**
     * The view is built on first access and reused afterwards. Without a config unit it falls back
     * to the name banner and a 320 by 50 size. A loader that is not a PMBannerAdLoader gets a new
     * Activity as context.
     */
    override val adView: ViewGroup
        get() {
            val adUnitName = adLoader.configUnit?.name ?: "banner"
            val adUnitSize = adLoader.configUnit?.size ?: PMConfigUnitSize.Default._320x50

            val context: Context = (adLoader as? PMBannerAdLoader)?.context ?: Activity()
            if (bannerView == null) {
                bannerView = PMMockBannerView(
                    context = context,
                    adUnitName = adUnitName,
                    size = adUnitSize
                )
            }
            return bannerView!!
        }

    override fun willStartContextChange() {
    }

    override fun didEndContextChange() {
    }
}
