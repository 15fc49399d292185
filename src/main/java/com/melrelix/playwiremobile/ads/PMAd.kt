package com.melrelix.playwiremobile.ads

import com.melrelix.playwiremobile.network.PMNetwork

/**
 * An ad filled by a network for the loader that requested it.
 */
interface PMAd {
    val adLoader: PMAdLoader
    val network: PMNetwork
    /**
     * Optional. With no delegate, impressions still reach the loader.
     */
    var delegate: PMAdDelegate?
    val isVideo: Boolean

    fun cleanup()

    /**
     * Tells both the delegate and the owning loader, so a banner loader can schedule its next load.
     */
    fun notifyAdImpressed() {
        delegate?.adImpressed(this)
        adLoader.adImpressed(this)
    }
}
