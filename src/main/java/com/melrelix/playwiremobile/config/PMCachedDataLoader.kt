package com.melrelix.playwiremobile.config

import android.content.Context
import com.melrelix.playwiremobile.notifier.PMNEvent
import com.melrelix.playwiremobile.notifier.PMNEventType
import com.melrelix.playwiremobile.notifier.PMNotifier
import java.io.File

/**
 * Answers from the last config text loaded, kept in one file in the cache directory, and then
 * refreshes that file through the refresh loader. With nothing cached yet it loads through the
 * data loader and keeps what that returns.
 */
internal class PMCachedDataLoader(
    context: Context,
    private val dataLoader: PMDataLoaderInterface,
    private val refreshLoader: PMDataLoaderInterface,
) : PMDataLoaderInterface {
    private val cacheFile = File(context.cacheDir, "pm_mobile_config.json")

    override fun loadConfigData(handler: (data: String?, retriable: Boolean) -> Unit) {
        // With no cache file, the first start waits on dataLoader. Only non-null data is written,
        // so a failed load leaves no cache.
        if (!cacheFile.exists()) {
            dataLoader.loadConfigData { data, retriable ->
                data?.let { store(it) }
                handler(data, retriable)
            }
            return
        }
        PMNotifier.notify(PMNEvent(PMNEventType.ConfigDataLoadingCacheUse))
        // The cached text is answered at once and is never retriable. The refresh below only
        // serves later starts.
        handler(cacheFile.readText(), false)
        // The refreshed text is stored but never passed to handler. A failed refresh keeps the old
        // cache.
        refreshLoader.loadConfigData { data, _ -> data?.let { store(it) } }
    }

    private fun store(data: String) {
        cacheFile.writeText(data)
        PMNotifier.notify(PMNEvent(PMNEventType.ConfigDataLoadingCacheUpdate))
    }
}
