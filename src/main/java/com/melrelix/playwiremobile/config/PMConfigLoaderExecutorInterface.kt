/*
 * Declares the call that fetches a config file and reports status, body or exception.
 */
package com.melrelix.playwiremobile.config

import java.net.URL

internal interface PMConfigLoaderExecutorInterface {
    fun requestConfigFile(url: URL, handler: (statusCode: Int?, result: String?, exception: Exception?) -> Unit)
}
