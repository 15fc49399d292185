/*
 * Loads an ad for one named unit by finding that unit in the SDK config and asking its configured
 * networks in turn until one fills. load rejects a missing config, an unknown unit name or a
 * repeated call; each is reported through PMNotifier and completes with null. Otherwise load marks
 * the loader launched and starts networkLoad at index 0. Each later attempt starts only from the
 * previous network's completion callback. Every network created is kept in networks, and
 * onComplete gets the first network that fills, or null after a no-fill event.
 */
package com.melrelix.playwiremobile.ads

import android.content.Context
import com.melrelix.playwiremobile.PlaywireMobileAds
import com.melrelix.playwiremobile.config.PMConfig
import com.melrelix.playwiremobile.config.PMConfigUnit
import com.melrelix.playwiremobile.config.PMConfigUnitNetwork
import com.melrelix.playwiremobile.network.PMNetwork
import com.melrelix.playwiremobile.network.mock.PMMockNetworkAdapter
import com.melrelix.playwiremobile.notifier.PMNEvent
import com.melrelix.playwiremobile.notifier.PMNEventType
import com.melrelix.playwiremobile.notifier.PMNotifier

/**
 * Each instance loads once for its app; a second load call reports AdLoadingUserMultiple and
 * completes with null, even while the first is still pending. Only a banner loader's own refreshes
 * clear launched to load again.
 */
open class PMAdLoader(
    val unitName: String,
    internal val configuration: PMAdLoaderConfiguration = PMAdLoaderConfiguration()
) {
    constructor(configuration: PMAdLoaderConfiguration) : this(configuration.adUnitName, configuration)

    /**
     * Both values are read once, when the loader is built, so a loader built before the SDK has a
     * config keeps null and reports not initialized.
     */
    internal val config = PlaywireMobileAds.config
    /**
     * If several units share the name, the first one wins.
     */
    internal val configUnit = config?.units?.firstOrNull { unit -> unit.name == unitName }
    /**
     * Two loaders built in the same millisecond get the same value.
     */
    internal val id = System.currentTimeMillis()
    internal var networks = ArrayList<PMNetwork>()
    internal var launched = false

    internal fun load(context: Context, onComplete: (PMNetwork?)->Unit) {
        if (config == null || configUnit == null || launched) {
            if (config == null)
                PMNotifier.notify(PMNEvent(PMNEventType.AdLoadingUserSDKNoInitialized), mapOf("ad unit" to unitName))
            else if (configUnit == null)
                PMNotifier.notify(PMNEvent(PMNEventType.AdLoadingUserBadUnitName), mapOf("ad unit" to unitName))

            if (launched)
                PMNotifier.notify(PMNEvent(PMNEventType.AdLoadingUserMultiple), mapOf("ad unit" to unitName))

            onComplete(null)
        } else {
            // This is set before the networks check, so a unit with null networks still blocks
            // later calls.
            launched = true
            val configUnitNetworks = configUnit.networks
            if (configUnitNetworks == null) {
                PMNotifier.notify(PMNEvent(PMNEventType.AdLoadingNetworkUnavailable), mapOf("ad unit" to unitName))

                onComplete(null)
            } else
                networkLoad(context, config, configUnit, configUnitNetworks, 0, onComplete)
        }
    }

    // Tries the configured networks in order until one of them fills.
    private fun networkLoad(context: Context, config: PMConfig, configUnit: PMConfigUnit, configUnitNetworks: Array<PMConfigUnitNetwork>, index: Int, onComplete: (PMNetwork?)->Unit) {
        // An empty network array goes straight to the no-fill result.
        if (index >= configUnitNetworks.count()) {
            PMNotifier.notify(PMNEvent(PMNEventType.AdLoadingResultNoFill), mapOf("ad unit" to unitName))

            onComplete(null)
        } else {
            val configUnitNetwork = configUnitNetworks[index]
            val networkName = configUnitNetwork.name
            // In mock mode every entry uses a mock adapter with successRate, whatever its name.
            val networkAdapter = if (configuration.mock) PMMockNetworkAdapter(configuration.successRate) else PlaywireMobileAds.networkAdapters[networkName]
            if (networkAdapter == null)
                // An unregistered network is skipped without any event; for example, with [A, B],
                // A unregistered and B not filling, the result is one network no-fill event, then
                // the result no-fill, then null.
                networkLoad(context, config, configUnit, configUnitNetworks, index + 1, onComplete)
            else {
                val network = networkAdapter.createNetwork()
                // Networks that fail to fill stay in this list too.
                networks.add(network)
                network.load(context, config, configUnit, configUnitNetwork) {
                    if (network.isSuccess) {
                        PMNotifier.notify(PMNEvent(PMNEventType.AdLoadingNetworkFill), mapOf("ad unit" to unitName, "network" to networkName))

                        onComplete(network)
                    } else {
                        PMNotifier.notify(PMNEvent(PMNEventType.AdLoadingNetworkNoFill), mapOf("ad unit" to unitName, "network" to networkName))

                        networkLoad(context, config, configUnit, configUnitNetworks, index + 1, onComplete)
                    }
                }
            }
        }
    }

    /**
     * Called when one of this loader's ads is impressed; nothing is done by default.
     */
    open fun adImpressed(ad: PMAd) {}
}
