package com.melrelix.playwiremobile.config

import android.content.Context
import com.melrelix.playwiremobile.PMMetadata

/**
 * Uses a data loader and a config data parser to load config data and translate it to a useful config object.
 *
 * @param dataLoader A data loader used to load config data.
 * @param configParser A config parser used to translate config data into a usable config object.
 * @see PMDataLoaderInterface
 * @see PMConfigParserInterface
 */
internal class PMConfigLoader(
    private val dataLoader: PMDataLoaderInterface,
    private val configParser: PMConfigParserInterface,
) : PMConfigLoaderInterface {

    /**
     * Use the data loader and config parser to load data and parse it into a usable config object.
     */
    override fun loadConfig(handler: (config: PMConfig?) -> Unit) {
        // The callback holds this loader, so it stays alive until the data arrives; a null load
        // result reports null directly.
        dataLoader.loadConfigData { data, _ -> if (data != null) configParser.parseConfigData(data, handler) else handler(null) }
    }

    companion object {

        /**
         * Creates a config loader that can load and parse config data.
         *
         * @param context A context that can be used to access the application cache directory, for example.
         * @param metadata Contains the info needed to load config data.
         */
        fun create(
            context: Context,
            metadata: PMMetadata,
        ) : PMConfigLoaderInterface {

            // Describes the load request; the Git case below also records the branch and token
            // here.
            val eventInfo = mutableMapOf<String, Any?>(
                "publisher" to metadata.publisher,
                "app" to metadata.application,
                "version" to metadata.version,
                "backend" to metadata.backend,
                "skip-cache" to metadata.skipCache,
                "format" to "Native"
            )

            // Every backend yields a request builder, and each reads a different subset of the
            // metadata.
            val requestBuilder = when (metadata.backend) {
                PMMetadata.Backend.S3 ->
                    PMS3RequestBuilder(
                        metadata.publisher,
                        metadata.application,
                        metadata.version
                    )

                PMMetadata.Backend.Git -> {
                    eventInfo["git-branch"] = metadata.gitBranch
                    eventInfo["git-token"] = metadata.gitToken
                    PMGitRequestBuilder(
                        metadata.publisher,
                        metadata.application,
                        metadata.version,
                        metadata.gitBranch,
                        metadata.gitToken
                    )
                }
                PMMetadata.Backend.Ramp ->
                    PMRampRequestBuilder(
                        metadata.publisher,
                        metadata.application,
                        metadata.rampEnvironment
                    )
            }

            val httpLoader = PMHttpDataLoader(requestBuilder)
            // Wraps the plain HTTP loader in retries; the two numbers are passed straight through
            // to the retrier.
            val retrier = PMDataLoaderRetrier(httpLoader, -1, 20)
            // Cached loads go through the retrier, while refreshes use the bare HTTP loader and so
            // are not retried.
            val cached = PMCachedDataLoader(context, dataLoader = retrier, refreshLoader = httpLoader)
            // With skipCache set, the cache is bypassed and every load goes to the network through
            // the retrier.
            val loader = if (metadata.skipCache) retrier else cached
            val parser = PMConfigParser()

            return PMConfigLoader(loader, parser)
        }
    }
}
