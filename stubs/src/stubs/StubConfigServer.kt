/*
 * Stand-in for the config servers that the request builders name (the S3 bucket, the Git raw file
 * host, and the Ramp staging and production hosts), which can't be reached here. A small HTTPS
 * file server on 127.0.0.1:443: it answers every host with the file at the URL's path under
 * stubs/config-server (-Dstub.root), and 404 for a path it lacks. Its keystore (-Dstub.keystore)
 * is made by keytool in scripts/prep.sh; stubs/hosts points the host names at this machine.
 */
package stubs

import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.io.FileInputStream
import java.net.InetSocketAddress
import java.security.KeyStore
import java.util.concurrent.CopyOnWriteArrayList
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

object StubConfigServer {
    private const val PASSWORD = "changeit"
    private var server: HttpsServer? = null

    /** Every path requested, in order. */
    val requestedPaths = CopyOnWriteArrayList<String>()

    @Synchronized
    fun start() {
        if (server != null) return
        val root = File(System.getProperty("stub.root")).canonicalFile
        val keyStore = KeyStore.getInstance("JKS", "SUN")
        FileInputStream(System.getProperty("stub.keystore")).use { keyStore.load(it, PASSWORD.toCharArray()) }
        val keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
            .apply { init(keyStore, PASSWORD.toCharArray()) }.keyManagers
        val tls = SSLContext.getInstance("TLS").apply { init(keyManagers, null, null) }

        server = HttpsServer.create(InetSocketAddress("127.0.0.1", 443), 0).apply {
            httpsConfigurator = HttpsConfigurator(tls)
            createContext("/") { exchange ->
                val path = exchange.requestURI.path
                requestedPaths += path
                val file = File(root, path).canonicalFile
                val body = if (file.isFile && file.path.startsWith(root.path + File.separator)) file.readBytes() else null
                println("config server: GET ${exchange.requestHeaders.getFirst("Host")}$path -> ${if (body != null) 200 else 404}")
                exchange.sendResponseHeaders(if (body != null) 200 else 404, body?.size?.toLong() ?: -1)
                body?.let { exchange.responseBody.write(it) }
                exchange.close()
            }
            start()
        }
    }

    @Synchronized
    fun stop() {
        server?.stop(0)
        server = null
    }
}
