/*
 * Builds the HTTPS URL of a versioned Android config JSON on a fixed host, nesting the publisher
 * and app IDs under a mobile-config prefix.
 */
package com.melrelix.playwiremobile.config

import android.net.Uri
import java.net.URL

/**
 * Generates S3 config file URL based on publisher ID, application ID and config version
 */
class PMS3RequestBuilder(private val publisherId: String, private val appId: String, private val versionId: String) : PMHttpDataUrlRequestBuilderInterface {

    override fun makeConfigFileURL(): URL {
        val scheme = "https"
        val baseUrl = "s3-config.example"

        val urlString = Uri
                .parse("$scheme://$baseUrl")
                .buildUpon()
                .run {
                    appendEncodedPath("mobile-config")
                    appendEncodedPath(this@PMS3RequestBuilder.publisherId)
                    appendEncodedPath(this@PMS3RequestBuilder.appId)
                    appendEncodedPath("android")
                    appendEncodedPath("${this@PMS3RequestBuilder.versionId}.json")
                    build()
                }.toString()

        return URL(urlString)
    }
}
