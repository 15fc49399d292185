package com.melrelix.playwiremobile

import com.melrelix.playwiremobile.network.PMNetworkAdapter

/**
 * Data class to associate a network name with its corresponding adapter instance.
 *
 * This class holds the network name and the initialized adapter instance.
 * If initialization failed because the adapter name was invalid, null is provided instead.
 */
data class NetworkNameWithAdapter(
    val networkName: String,
    val adapter: PMNetworkAdapter?
)
