/*
 * The network stand-in: one local HTTP server (JDK com.sun.net.httpserver) in place of the app's
 * backend (ServerUrlConfig.ANGUO_GO_BASE_URL) and of the earthquake feeds (QuakeDataService's
 * hosts), with in-memory state (Store) and routes (BackendRoutes, AccountRoutes, QuakeFeeds). It listens on
 * 127.0.0.1 only. The app reaches it through settings alone: MMKV "ag_custom_base_url" = baseUrl
 * for the backend (read by AnGuo.init in debug builds) and QuakeDataService's feed base-URL setting
 * = baseUrl for the feeds.
 *   In process: val port = StubServer.start()            // a free port; start(8080) for a given one
 *   Alone:      mvn -B -o -pl stubs -am compile exec:java -Dexec.args="--port 8080 --quakes my.json"
 */
package com.norbelia.stubserver

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.Executors

object StubServer {
    private var server: HttpServer? = null

    /** The state of the running server; start gives a fresh one. */
    @JvmStatic
    lateinit var store: Store
        private set

    @JvmStatic
    val port: Int
        get() = server?.address?.port ?: error("StubServer is not running")

    /** Scheme, host and port, with no trailing slash, as the app's base URLs are written. */
    @JvmStatic
    val baseUrl: String
        get() = "http://127.0.0.1:$port"

    /**
     * Starts (or restarts, with fresh state) on [port], 0 for a free one, and returns the bound port.
     * The quake records come from [quakeFile], else the file named by the system property
     * stubserver.quakes, else the bundled stubserver/quakes.json.
     */
    @JvmStatic
    @JvmOverloads
    fun start(port: Int = 0, quakeFile: File? = null): Int {
        stop()
        val quakes = (quakeFile ?: System.getProperty("stubserver.quakes")?.let(::File))?.readText() ?: resource("quakes.json")
        val state = Store(resource("apps.json")).apply { loadQuakes(quakes) }
        store = state
        val router = Router().apply {
            backendRoutes(state)
            quakeFeedRoutes(state)
            accountRoutes(state)
        }
        val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        http.createContext("/") { router.handle(it, state) }
        http.executor = Executors.newFixedThreadPool(4) { r -> Thread(r, "stubserver").apply { isDaemon = true } }
        http.start()
        server = http
        return http.address.port
    }

    @JvmStatic
    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun resource(name: String): String =
        StubServer::class.java.getResourceAsStream("/stubserver/$name")!!.use { it.readBytes().toString(Charsets.UTF_8) }

    /** Arguments: [--port N] [--quakes FILE]. Runs until the process is stopped. */
    @JvmStatic
    fun main(args: Array<String>) {
        fun arg(name: String) = args.indexOf(name).takeIf { it >= 0 && it + 1 < args.size }?.let { args[it + 1] }
        start(arg("--port")?.toInt() ?: 0, arg("--quakes")?.let(::File))
        println("StubServer listening on $baseUrl")
        println("  backend: MMKV ag_custom_base_url = $baseUrl; feeds: QuakeDataService feed base URL = $baseUrl")
    }
}
