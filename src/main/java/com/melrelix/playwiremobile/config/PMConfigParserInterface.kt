/*
 * Declares parsing config text into a config, or null, through a callback.
 */
package com.melrelix.playwiremobile.config

internal interface PMConfigParserInterface {
    fun parseConfigData(data: String, handler: (config: PMConfig?) -> Unit)
}
