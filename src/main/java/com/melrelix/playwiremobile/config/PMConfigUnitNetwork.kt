/*
 * Holds a network name plus its optional vast and vastGam settings, each may be null.
 */
package com.melrelix.playwiremobile.config

internal data class PMConfigUnitNetwork(
    val name: String,
    val vast: PMConfigUnitNetworkVast?,
    val vastGam: PMConfigUnitNetworkVastGam?
)
