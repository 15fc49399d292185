package com.melrelix.playwiremobile.config

/**
 * Internal class describing an ad unit: the networks tried in order, its refresh rules, its size
 * and, for full-screen ads, the seconds before it can be closed.
 */
internal data class PMConfigUnit(
    val name: String,
    val networks: Array<PMConfigUnitNetwork>?,
    val refresh: PMConfigUnitRefresh?,
    val size: PMConfigUnitSize?,
    val timeToClose: Int?
)
