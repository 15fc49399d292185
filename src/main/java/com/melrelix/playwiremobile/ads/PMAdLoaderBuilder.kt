/*
 * Collects loader settings into one configuration object through chainable with overloads, each
 * setting a single field and returning the same builder, then passes that configuration to a
 * banner or interstitial loader. Settings made after a build call still change the configuration
 * the builder holds.
 */
package com.melrelix.playwiremobile.ads

import android.app.Activity
import android.content.Context

class PMAdLoaderBuilder(adUnitName: String) {

    private val configuration: PMAdLoaderConfiguration = PMAdLoaderConfiguration(adUnitName)

    fun with(activity: Activity): PMAdLoaderBuilder {
        configuration.activity = activity
        return this
    }

    fun with(successRate: Double): PMAdLoaderBuilder {
        configuration.successRate = successRate
        return this
    }

    fun with(mock: Boolean): PMAdLoaderBuilder {
        configuration.mock = mock
        return this
    }

    /**
     * The banner loader gets this builder's configuration itself, while the interstitial loader
     * gets configuration.copy().
     */
    fun buildBannerAdLoader(context: Context): PMBannerAdLoader {
        return PMBannerAdLoader(context, configuration)
    }

    fun buildInterstitialAdLoader(): PMInterstitialAdLoader {
        return PMInterstitialAdLoader(configuration.copy())
    }
}
