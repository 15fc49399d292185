/*
 * Holds the code string carried by PMConfigUnitNetwork's optional vastGam setting.
 */
package com.melrelix.playwiremobile.config

internal data class PMConfigUnitNetworkVastGam(
    val code: String
)
