package com.melrelix.playwiremobile.ads

/**
 * Interstitial delegate type adding nothing beyond PMFullScreenAdDelegate.
 */
interface PMInterstitialAdDelegate: PMFullScreenAdDelegate
