/*
 * Mock network whose load reports fill by a random draw, always asynchronously on the main looper.
 * The ads it hands out are created whatever the draw was.
 */
package com.melrelix.playwiremobile.network.mock

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.melrelix.playwiremobile.ads.PMBannerAd
import com.melrelix.playwiremobile.ads.PMBannerAdLoader
import com.melrelix.playwiremobile.ads.PMInterstitialAd
import com.melrelix.playwiremobile.ads.PMInterstitialAdLoader
import com.melrelix.playwiremobile.config.PMConfig
import com.melrelix.playwiremobile.config.PMConfigUnit
import com.melrelix.playwiremobile.config.PMConfigUnitNetwork
import com.melrelix.playwiremobile.network.PMNetwork
import kotlin.random.Random

/**
 * Fills with probability successRate, answering on the main looper as a real network would.
 */
internal class PMMockNetwork(private val successRate: Double) : PMNetwork() {
    /**
     * Stays false until the posted task of load has run.
     */
    override var isSuccess: Boolean = false
        private set

    override fun load(context: Context, config: PMConfig, configUnit: PMConfigUnit, configUnitNetwork: PMConfigUnitNetwork, done: () -> Unit) {
        // Posting means done never runs inside the load call itself, only after the caller returns
        // and the looper runs.
        Handler(Looper.getMainLooper()).post {
            // nextDouble is in [0, 1), so a rate of 1.0 always fills and 0.0 never does.
            isSuccess = Random.nextDouble() < successRate
            done()
        }
    }

    override fun asBanner(loader: PMBannerAdLoader): PMBannerAd = PMMockBanner(loader, this)

    override fun asInterstitial(loader: PMInterstitialAdLoader): PMInterstitialAd = PMMockInterstitial(loader, this)
}
