package com.melrelix.playwiremobile.config

import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.net.ssl.HttpsURLConnection

/**
 * Loads the config file remotely via https.
 *
 * @property executor Thread pool that handles config file loading operations.
 */
internal class PMConfigLoaderExecutor : PMConfigLoaderExecutorInterface {
    /**
     * Created on first use; the cached pool adds threads as needed, so concurrent requests run in
     * parallel.
     */
    private val executor: ExecutorService by lazy { Executors.newCachedThreadPool(Executors.defaultThreadFactory()) }

    /**
     * Perform a server call to download mobile config file.
     *
     * @param url an url to a mobile config file
     * @param handler returned string result of mobile config file contents
     */
    override fun requestConfigFile(
        url: URL,
        handler: (statusCode: Int?, result: String?, exception: Exception?) -> Unit,
    ) {
        executor.execute {
            // The cast throws outside the try block if the URL is not https, so the handler is not
            // called in that case.
            val connection = url.openConnection() as HttpsURLConnection
            connection.setRequestProperty("Content-Type", "application/json; utf-8")
            try {
                // Only 200 reads the body; any other status reports the code with a null result
                // and no exception.
                if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                    val inputStream = connection.inputStream
                    val bufferedReader = BufferedReader(InputStreamReader(inputStream, Charsets.UTF_8))
                    val response = bufferedReader.use { it.readText() }
                    handler(connection.responseCode, response, null)
                } else {
                    handler(connection.responseCode, null, null)
                }
            } catch (exception: Exception) {
                // Network or read failures report a null status and null result along with the
                // exception.
                handler(null, null, exception)
            } finally {
                // Runs after every path through the try, including when the handler itself throws.
                connection.disconnect()
            }
        }
    }
}
