package com.melrelix.playwiremobile.config

import com.melrelix.playwiremobile.PlaywireMobileAds

/**
 * Looks through the config data that has been loaded by the PlaywireMobileAds object.
 *
 * @see PlaywireMobileAds
 */
internal object PMConfigBrowser {

    /**
     * Finds the unit with the given name, or null if none are matched in the currently loaded config.
     *
     * @param name The name of the unit to find.
     */
    internal fun unitWithName(name: String?): PMConfigUnit? {
        // Returns null when no config is loaded or it has no units; with duplicate names the first
        // match in array order wins.
        for (unit in PlaywireMobileAds.config?.units ?: return null) {
            if (unit.name == name) {
                return unit
            }
        }
        return null
    }
}
