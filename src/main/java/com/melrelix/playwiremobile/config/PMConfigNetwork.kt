package com.melrelix.playwiremobile.config

/**
 * Internal class describing an ad network in the config.
 *
 * @see PMConfigParserInterface
 */
internal data class PMConfigNetwork(
    val type: PMConfigNetworkType
)
