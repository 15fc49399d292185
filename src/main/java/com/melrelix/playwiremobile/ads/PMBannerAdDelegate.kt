/*
 * Lets a delegate hear when a banner ad's media finishes playing.
 */
package com.melrelix.playwiremobile.ads

interface PMBannerAdDelegate : PMAdDelegate {
    fun bannerAdFinishedPlaying(banner: PMBannerAd)
}
