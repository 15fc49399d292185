/*
 * Declares building the URL the config file is downloaded from.
 */
package com.melrelix.playwiremobile.config

import java.net.URL

interface PMHttpDataUrlRequestBuilderInterface {
    fun makeConfigFileURL(): URL
}
