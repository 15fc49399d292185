package com.melrelix.playwiremobile.config

/**
 * Internal class used to parse JSON data into a config format that the SDK understands.
 *
 * @see PMConfigParserInterface
 */
internal data class PMConfig(
    val app: PMConfigApp?,
    val networks : Map<String, PMConfigNetwork>?,
    val units: Array<PMConfigUnit>?,
)
