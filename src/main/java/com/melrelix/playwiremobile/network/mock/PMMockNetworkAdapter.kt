package com.melrelix.playwiremobile.network.mock

import android.content.Context
import com.melrelix.playwiremobile.config.PMConfigNetwork
import com.melrelix.playwiremobile.network.PMNetwork
import com.melrelix.playwiremobile.network.PMNetworkAdapter

/**
 * Adapter of the mock network: it needs no setup, and its networks fill with probability
 * successRate. Created by class name from the config, it always fills.
 */
internal class PMMockNetworkAdapter(private val successRate: Double = 1.0) : PMNetworkAdapter() {
    /**
     * Set only by initialize.
     */
    override var isInitialized: Boolean = false
        private set

    /**
     * Setup cannot fail here, and done runs before initialize returns.
     */
    override fun initialize(context: Context, configNetwork: PMConfigNetwork, done: () -> Unit) {
        isInitialized = true
        done()
    }

    /**
     * Every network created shares this adapter's successRate.
     */
    override fun createNetwork(): PMNetwork = PMMockNetwork(successRate)
}
