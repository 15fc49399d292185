package com.melrelix.playwiremobile.config

/**
 * Loads config data; a null result comes with whether trying again may succeed.
 */
interface PMDataLoaderInterface {
    /**
     * The handler may run before this returns, as the cached and test loaders do.
     */
    fun loadConfigData(handler: (data: String?, retriable: Boolean) -> Unit)
}
