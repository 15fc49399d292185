/*
 * Turns one config-file request into a (data, retriable) answer. It asks the request builder for
 * the URL, hands that URL to the executor, and posts the executor's reply to the main looper
 * before sorting it into success or one of three failure kinds.
 */
package com.melrelix.playwiremobile.config

import android.os.Handler
import android.os.Looper
import com.melrelix.playwiremobile.notifier.PMNEvent
import com.melrelix.playwiremobile.notifier.PMNEventType
import com.melrelix.playwiremobile.notifier.PMNotifier
import java.net.HttpURLConnection

/**
 * Downloads the config file from the URL of its request builder. The handler runs on the main
 * looper: the body on 200; otherwise null, retriable unless the server refused the request (4xx).
 */
internal class PMHttpDataLoader(
    private val requestBuilder: PMHttpDataUrlRequestBuilderInterface,
) : PMDataLoaderInterface {
    /**
     * Whichever executor is set when loadConfigData runs is the one used; it can be replaced from
     * within the module.
     */
    internal var executor: PMConfigLoaderExecutorInterface = PMConfigLoaderExecutor()
    private val mainHandler = Handler(Looper.getMainLooper())

    override fun loadConfigData(handler: (data: String?, retriable: Boolean) -> Unit) {
        val url = requestBuilder.makeConfigFileURL()
        executor.requestConfigFile(url) { statusCode, result, exception ->
            mainHandler.post {
                val detail = mapOf("url" to url.toString(), "status code" to statusCode, "error" to exception?.message)
                // Branches are checked in order: no status first, then 4xx, then anything else not
                // usable. For example, 404 gives (null, false), 500 gives (null, true), and 200
                // with a null body also gives (null, true).
                when {
                    statusCode == null -> {
                        PMNotifier.notify(PMNEvent(PMNEventType.ConfigDataLoadingHttpNoNetwork), detail)
                        handler(null, true)
                    }
                    statusCode in 400..499 -> {
                        PMNotifier.notify(PMNEvent(PMNEventType.ConfigDataLoadingHttpBadRequest), detail)
                        handler(null, false)
                    }
                    statusCode != HttpURLConnection.HTTP_OK || result == null -> {
                        PMNotifier.notify(PMNEvent(PMNEventType.ConfigDataLoadingHttpBadResponse), detail)
                        handler(null, true)
                    }
                    else -> handler(result, false)
                }
            }
        }
    }
}
