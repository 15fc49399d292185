package com.melrelix.playwiremobile.ads

/**
 * An ad shown over the whole activity its loader was built with.
 */
interface PMFullScreenAd : PMAd {
    /**
     * The mock ad shows nothing when its loader has no activity.
     */
    fun present()
}
