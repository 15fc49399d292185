/*
 * Declares loading a config, handing back null when none results.
 */
package com.melrelix.playwiremobile.config

internal interface PMConfigLoaderInterface {
    fun loadConfig(handler: (config: PMConfig?) -> Unit)
}
