// Stand-in for the app's backend, which can't be reached here: an HTTP server on 127.0.0.1 that
// answers the app's API (learn.english.lango.data.network.LangoApi) from the seed data in
// stubs/server/data and keeps what the app posts in memory. Tests and the launcher start it.
package stubs.server

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URI
import java.net.URLDecoder

class BackendStandIn(baseUrl: String, private val dataDir: File = File("stubs/server/data")) : AutoCloseable {
    private val gson = Gson()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), URI(baseUrl).port), 0)

    init {
        route("GET", "/onboarding/flow") { seed("onboarding_flow.json") }
        route("GET", "/tags") { exchange -> seed("tags.json").asJsonArray.filter { it.asJsonObject["tagType"].asString == exchange.query("type") } }
        server.start()
    }

    private fun seed(name: String): JsonElement = gson.fromJson(File(dataDir, name).readText(), JsonElement::class.java)

    private fun HttpExchange.query(name: String): String? =
        requestURI.rawQuery?.split('&')?.map { it.split('=', limit = 2) }?.firstOrNull { it[0] == name }?.getOrNull(1)
            ?.let { URLDecoder.decode(it, "UTF-8") }

    private fun route(method: String, path: String, answer: (HttpExchange) -> Any) =
        server.createContext(path) { exchange ->
            exchange.use {
                val (code, body) = if (it.requestMethod != method) 405 to mapOf("error" to "method")
                                   else runCatching { 200 to answer(it) }.getOrElse { e -> 500 to mapOf("error" to e.toString()) }
                val bytes = gson.toJson(body).toByteArray()
                it.responseHeaders.add("Content-Type", "application/json")
                it.sendResponseHeaders(code, bytes.size.toLong())
                it.responseBody.write(bytes)
            }
        }

    override fun close() = server.stop(0)
}
