/*
 * Holds the url string carried by PMConfigUnitNetwork's optional vast setting.
 */
package com.melrelix.playwiremobile.config

internal data class PMConfigUnitNetworkVast(
    val url: String
)
