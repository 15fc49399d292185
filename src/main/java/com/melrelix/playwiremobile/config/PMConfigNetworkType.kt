package com.melrelix.playwiremobile.config

/**
 * Network types a config may name, each with the class name of its network adapter.
 */
internal enum class PMConfigNetworkType(val adapterName: String) {
    /**
     * adapterName is resolved as a class name, so renaming an adapter class breaks its type.
     */
    Mock("com.melrelix.playwiremobile.network.mock.PMMockNetworkAdapter"),
    Vast("com.melrelix.playwiremobile.network.vast.PMVastNetworkAdapter"),
    VastGam("com.melrelix.playwiremobile.network.vastgam.PMVastGamNetworkAdapter")
}
