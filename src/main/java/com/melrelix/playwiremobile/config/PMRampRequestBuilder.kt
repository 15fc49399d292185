/*
 * Builds the HTTPS URL of the mobile config JSON, choosing the host from the RampEnvironment and
 * placing the publisher and app IDs in the path.
 */
package com.melrelix.playwiremobile.config

import android.net.Uri
import com.melrelix.playwiremobile.PMMetadata
import java.net.URL

internal class PMRampRequestBuilder(private val publisherId: String, private val appId: String, private val environment: PMMetadata.RampEnvironment) : PMHttpDataUrlRequestBuilderInterface {

	override fun makeConfigFileURL(): URL {
		val scheme = "https"

		val baseEnvString = when (this.environment) {
			PMMetadata.RampEnvironment.Staging -> "staging-config.example"
			PMMetadata.RampEnvironment.Production -> "production-config.example"
		}

		val uriBuilder: Uri.Builder = Uri
				.parse("$scheme://$baseEnvString")
				.buildUpon()

		val urlString = uriBuilder.run {
			appendEncodedPath(this@PMRampRequestBuilder.publisherId)
			appendEncodedPath("apps")
			appendEncodedPath(this@PMRampRequestBuilder.appId)
			appendEncodedPath("mobile_config.json")
			build()
		}.toString()

		return URL(urlString)
	}
}
