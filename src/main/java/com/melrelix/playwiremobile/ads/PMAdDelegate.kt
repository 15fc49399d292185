package com.melrelix.playwiremobile.ads

/**
 * Lets the delegate know when an ad has been impressed or clicked.
 */
interface PMAdDelegate {
    /**
     * Called for each impression, before the owning loader hears of it.
     */
    fun adImpressed(ad: PMAd)

    fun adClicked(ad: PMAd)
}
