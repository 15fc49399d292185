package com.melrelix.playwiremobile

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.melrelix.playwiremobile.config.PMConfig
import com.melrelix.playwiremobile.config.PMConfigNetwork
import com.melrelix.playwiremobile.network.PMNetworkAdapter
import com.melrelix.playwiremobile.notifier.PMNEvent
import com.melrelix.playwiremobile.notifier.PMNEventType
import com.melrelix.playwiremobile.notifier.PMNotifier
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * ViewModel responsible for initializing the PlayWire SDK and its networks.
 *
 * This class manages the asynchronous initialization of the SDK, using Kotlin coroutines
 * to initialize all networks one after another.
 */
class SDKInitializer : ViewModel() {

    /**
     * Initializes the SDK and its networks based on the provided configuration.
     *
     * @param context The application context.
     * @param config The SDK configuration containing network information.
     * @param onInitialized Callback invoked when initialization is complete, with the list of initialized network adapters. Null return adapter means failed init.
     */
    internal fun initialize(
        context: Context,
        config: PMConfig,
        onInitialized: (List<NetworkNameWithAdapter>) -> Unit
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            // Networks are initialized one after another in map order, so total time is the sum of
            // each adapter's init time. A null networks map yields an empty list, and the callback
            // still runs.
            val networkAdapters = config.networks?.map { (networkName, networkConfig) ->
                NetworkNameWithAdapter(
                    networkName = networkName,
                    adapter = initializeNetwork(context, networkConfig)
                )
            } ?: emptyList()

            // The callback always runs on the main thread, after every network has finished.
            withContext(Dispatchers.Main) {
                onInitialized(networkAdapters)
            }
        }
    }

    /**
     * Initializes a network adapter's SDK.
     *
     * This method dynamically loads the network adapter class, creates an instance,
     * and calls its initialize method.
     *
     * @param context The application context.
     * @param config The network configuration.
     * @return The initialized network adapter instance, or null if initialization failed.
     */
    private suspend fun initializeNetwork(context: Context, config: PMConfigNetwork): PMNetworkAdapter? {
        return try {
            // Only ClassNotFoundException is caught here; other reflection or adapter failures
            // propagate out of the coroutine.
            val adapterClass = Class.forName(config.type.adapterName)
            // A class that loads but does not implement PMNetworkAdapter reports an event and
            // yields a null adapter for that network.
            val adapter = adapterClass.newInstance() as? PMNetworkAdapter
                ?: run {
                    PMNotifier.notify(PMNEvent(PMNEventType.NetworkInitializationAdapterNotFound))
                    return null
                }

            // Suspends until the adapter invokes its callback; if it never does, this network's
            // await never ends and onInitialized is never called. A second callback invocation
            // would throw, since a continuation resumes only once.
            suspendCoroutine { continuation ->
                adapter.initialize(context, config) {
                    continuation.resume(adapter)
                }
            }
        } catch (e: ClassNotFoundException) {
            // This exception would mean we don't have the given adapter implemented yet.
            // No adapter is associated with the network in that case.
            null
        }
    }
}
