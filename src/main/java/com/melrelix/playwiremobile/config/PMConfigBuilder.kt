package com.melrelix.playwiremobile.config

import org.json.JSONObject

internal object PMConfigBuilder {
    /**
     * Any exception thrown while building the config is printed and turned into null, so callers
     * only ever see a config or null.
     */
    internal fun configFromJson(json: JSONObject): PMConfig? {
        return try {
            createConfig(json = json)
        } catch (exception: Exception) {
            System.err.println(exception.message)
            null
        }
    }
}
