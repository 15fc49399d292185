/*
 * Loads one interstitial through the base loader and hands the caller a full-screen ad, or null
 * when no network is returned.
 */
package com.melrelix.playwiremobile.ads

import android.content.Context

class PMInterstitialAdLoader internal constructor(configuration: PMAdLoaderConfiguration) : PMAdLoader(configuration) {

    fun load(context: Context, onAdResult: (PMFullScreenAd?) -> Unit) {
        super.load(context) { network ->
            network?.let {
                onAdResult(it.asInterstitial(this))
            } ?: run {
                onAdResult(null)
            }
        }
    }
}
