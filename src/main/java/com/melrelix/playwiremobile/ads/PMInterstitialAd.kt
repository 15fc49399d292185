package com.melrelix.playwiremobile.ads

/**
 * Interstitial ad type adding nothing beyond PMFullScreenAd.
 */
interface PMInterstitialAd: PMFullScreenAd
