/*
 * Converts an already parsed JSONObject into a PMConfig tree. configFromJson is the entry point:
 * it calls createConfig and turns any exception thrown while building into a printed message and a
 * null result. createConfig reads the top-level app, networks and units parts and hands each unit
 * to createUnit. createUnit in turn builds that unit's networks, refresh and size. intOrNull lets
 * numeric keys be left out.
 */
package com.melrelix.playwiremobile.config

import org.json.JSONObject

internal object PMConfigBuilder {
    /**
     * A missing required key, a value of the wrong type or an unknown network type all end here as
     * a null result.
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

/**
 * Builds the config from its JSON, whose keys are the property names. Optional parts may be
 * absent; a missing required key or an unknown network type throws.
 */
internal fun createConfig(json: JSONObject): PMConfig {
    val networks = json.optJSONObject("networks")
    val units = json.optJSONArray("units")
    // The app entry is only checked for presence, and its contents are not read. Networks maps
    // each key of the networks object to its type, and valueOf throws for a type name that is not
    // a PMConfigNetworkType constant.
    return PMConfig(
        app = json.optJSONObject("app")?.let { PMConfigApp() },
        networks = networks?.keys()?.asSequence()?.associateWith { name ->
            PMConfigNetwork(PMConfigNetworkType.valueOf(networks.getJSONObject(name).getString("type")))
        },
        units = units?.let { Array(it.length()) { index -> createUnit(it.getJSONObject(index)) } }
    )
}

private fun createUnit(json: JSONObject): PMConfigUnit {
    val networks = json.optJSONArray("networks")
    return PMConfigUnit(
        name = json.getString("name"),
        networks = networks?.let {
            Array(it.length()) { index ->
                val network = it.getJSONObject(index)
                PMConfigUnitNetwork(
                    name = network.getString("name"),
                    vast = network.optJSONObject("vast")?.let { vast -> PMConfigUnitNetworkVast(vast.getString("url")) },
                    vastGam = network.optJSONObject("vastGam")?.let { vastGam -> PMConfigUnitNetworkVastGam(vastGam.getString("code")) }
                )
            }
        },
        refresh = json.optJSONObject("refresh")?.let {
            PMConfigUnitRefresh(
                autoTime = it.intOrNull("autoTime"),
                autoMaxCount = it.intOrNull("autoMaxCount"),
                manualTime = it.intOrNull("manualTime"),
                manualMaxCount = it.intOrNull("manualMaxCount"),
                frequencyCap = it.intOrNull("frequencyCap")
            )
        },
        size = json.optJSONObject("size")?.let { PMConfigUnitSize(it.getInt("width"), it.getInt("height")) },
        timeToClose = json.intOrNull("timeToClose")
    )
}

private fun JSONObject.intOrNull(key: String): Int? = if (has(key)) getInt(key) else null
