package com.melrelix.playwiremobile

import android.content.Context

import com.melrelix.playwiremobile.config.PMConfig
import com.melrelix.playwiremobile.config.PMConfigLoader
import com.melrelix.playwiremobile.config.PMConfigLoaderInterface
import com.melrelix.playwiremobile.network.PMNetworkAdapter
import com.melrelix.playwiremobile.notifier.PMNEvent
import com.melrelix.playwiremobile.notifier.PMNEventType
import com.melrelix.playwiremobile.notifier.PMNotifier
import com.melrelix.playwiremobile.util.PMDispatchGroup

object PlaywireMobileAds {
    internal var networkAdapters: MutableMap<String, PMNetworkAdapter> = mutableMapOf()
    internal var config: PMConfig? = null
        private set
    internal var configuration: PMAdsConfiguration? = null
    private var dispatchGroup: PMDispatchGroup? = null

    // this is internal for Testing reasons. public API does not have a way to provide it
    internal var testingConfigLoaderProvider: ((Context, PMMetadata) -> PMConfigLoader)? = null
    var networkInitializationData = HashMap<String, Boolean>()

    /**
     * Initialize the SDK. Only the first call has an effect; later calls are reported and ignored.
     *
     * @param context Context
     * @param publisher The publisher ID
     * @param app The app ID, optionally followed by ":" and a version ("config" when no version is given)
     * @param configuration The ad SDK Configuration object
     * @param onComplete a function to call when the initialization of the SDK has completed, or
     * when its config could not be loaded
     */

    fun initialize(
        context: Context,
        publisher: String,
        app: String,
        configuration: PMAdsConfiguration = PMAdsConfiguration(),
        onComplete: () -> Unit
    ) {
        // "abc:2" gives app ID "abc" and version "2"; "abc" gives version "config"; text after a
        // second colon is dropped.
        val appData = app.split(":") // pull app ID and version, if given
        // split always returns at least one element, so the app ID fallback only guards index
        // access.
        val appId = try {
            appData[0]
        } catch (err: IndexOutOfBoundsException) {
            ""
        }
        val version = try {
            appData[1]
        } catch (err: IndexOutOfBoundsException) {
            "config"
        }

        val metadata = PMMetadata(context, publisher, appId, version)
        initialize(context, metadata, onComplete)
    }

    internal fun initialize(context: Context, metadata: PMMetadata, onComplete: () -> Unit) {
        // A non-null group marks that initialization already started, so every later call only
        // reports and returns; a failed config load clears it so a later call can try again.
        if (dispatchGroup != null) {
            PMNotifier.notify(PMNEvent(PMNEventType.SDKInitializationUserMultiple))
            return
        }

        dispatchGroup = PMDispatchGroup()

        val configLoaderProvider: (Context, PMMetadata) -> PMConfigLoaderInterface =
            testingConfigLoaderProvider ?: { _context, _metadata -> PMConfigLoader.create(_context, _metadata) }
        val configLoader = configLoaderProvider(context, metadata)
        configLoader.loadConfig { config ->
            if (config == null) {
                dispatchGroup = null
                onComplete()
                return@loadConfig
            }

            PlaywireMobileAds.config = config

            initializeNetworks(context, config)

            // Runs once every adapter entered below has left, so the report holds final
            // per-network results.
            dispatchGroup?.notify {
                PMNotifier.notify(PMNEvent(PMNEventType.NetworkInitialization), networkInitializationData)
                onComplete()
            }
        }
    }

    private fun initializeNetworks(context: Context, config: PMConfig) {
        config.networks?.forEach { (name, configNetwork) ->
            val adapterName = configNetwork.type.adapterName

            // Starts each network as false so adapters that fail to load or never finish still
            // appear in the report.
            networkInitializationData[name] = false

            try {
                val adapterClass = Class.forName(adapterName)
                val adapter = adapterClass.newInstance() as? PMNetworkAdapter
                // A class that exists but is not a PMNetworkAdapter is reported and skipped
                // without entering the group.
                if (adapter == null) {
                    PMNotifier.notify(PMNEvent(PMNEventType.NetworkInitializationAdapterNotFound))
                    return@forEach
                }

                // Entered before initialize so a callback that completes synchronously cannot
                // leave an unentered group.
                dispatchGroup?.enter()
                adapter.initialize(context, configNetwork) {
                    // Registered only after its initialize callback runs, whatever isInitialized
                    // reports.
                    networkAdapters[name] = adapter
                    networkInitializationData[name] = adapter.isInitialized
                    dispatchGroup?.leave()
                }
            } catch (e: ClassNotFoundException) {
                // Keep going but do nothing, thus preventing this particular adapter from loading
            }
        }
    }
}
