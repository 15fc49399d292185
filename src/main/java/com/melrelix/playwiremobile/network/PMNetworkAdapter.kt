package com.melrelix.playwiremobile.network

import android.content.Context
import com.melrelix.playwiremobile.config.PMConfigNetwork

/**
 * Sets up one ad network from its config entry and creates a network for each load. Adapters are
 * created by class name, so each needs a constructor without arguments.
 */
abstract class PMNetworkAdapter {
    /**
     * Tells whether setup succeeded, which done does not report.
     */
    abstract val isInitialized: Boolean

    /**
     * Calls done once the network is set up, whether or not that succeeded.
     */
    internal abstract fun initialize(context: Context, configNetwork: PMConfigNetwork, done: () -> Unit)

    /**
     * Returns a new network for a single load.
     */
    abstract fun createNetwork(): PMNetwork
}
