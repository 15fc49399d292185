/*
 * Checks raw config text in three stages: JSON parsing, building through PMConfigBuilder, and a
 * consistency check, with the result reported through the handler. Each stage that fails notifies
 * PMNotifier with its own error event and calls the handler with null. The handler therefore runs
 * once per call, and it gets a config only when all three stages pass.
 */
package com.melrelix.playwiremobile.config

import com.melrelix.playwiremobile.notifier.PMNEvent
import com.melrelix.playwiremobile.notifier.PMNEventType
import com.melrelix.playwiremobile.notifier.PMNotifier
import org.json.JSONObject

internal class PMConfigParser : PMConfigParserInterface {
    override fun parseConfigData(data: String, handler: (config: PMConfig?) -> Unit) {
        val json: JSONObject
        try {
            json = JSONObject(data)
        } catch (exception: Exception) {
            PMNotifier.notify(PMNEvent(PMNEventType.ConfigJsonParsingError))
            handler(null)
            return
        }
        val config = PMConfigBuilder.configFromJson(json)
        if (config == null) {
            PMNotifier.notify(PMNEvent(PMNEventType.ConfigJsonParsingError))
            handler(null)
            return
        }
        if (!validateConfig(config)) {
            PMNotifier.notify(PMNEvent(PMNEventType.ConfigValidationError))
            handler(null)
            return
        }
        handler(config)
    }

    // Unit names must be unique and every unit network must reference a known network
    // carrying the settings its type requires.
    private fun validateConfig(config: PMConfig): Boolean {
        // A config without units has nothing to cross-check and counts as valid.
        val units = config.units ?: return true
        val unitNames = mutableSetOf<String>()
        for (unit in units) {
            val unitName = unit.name
            if (unitName in unitNames) {
                return false
            }
            unitNames.add(unitName)
            val networks = unit.networks
            if (networks != null) {
                for (unitNetwork in networks) {
                    // Validation fails if a unit network names a key missing from the top-level
                    // networks, or if the config has no networks at all.
                    val network = config.networks?.get(unitNetwork.name) ?: return false
                    // Network types other than Vast and VastGam need no extra settings.
                    when (network.type) {
                        PMConfigNetworkType.Vast -> if (unitNetwork.vast == null) return false
                        PMConfigNetworkType.VastGam -> if (unitNetwork.vastGam == null) return false
                        else -> {}
                    }
                }
            }
        }
        return true
    }
}
