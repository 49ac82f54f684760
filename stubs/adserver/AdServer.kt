/*
 * Stand-in for the ad server, which is not rebuilt here. It answers the library's GraphQL ad query
 * from stubs/inventory.properties, prints and keeps each event report, and serves the creative,
 * stubs/creative.png. It listens on localhost:8765, where the adrop_server_url setting points.
 */
package adserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import java.io.File
import java.net.InetSocketAddress
import java.util.Properties
import java.util.concurrent.CopyOnWriteArrayList

object AdServer {
    /** Each event report received, as "event value unit". */
    val events: MutableList<String> = CopyOnWriteArrayList()
    private var server: HttpServer? = null

    @Synchronized
    fun start() {
        if (server != null) return
        val inventory = Properties().apply { File("stubs/inventory.properties").reader().use { load(it) } }
        server = HttpServer.create(InetSocketAddress("localhost", 8765), 0).apply {
            createContext("/graphql") { exchange ->
                val request = JSONObject(exchange.requestBody.reader().readText())
                val variables = request.getJSONObject("variables")
                val data = JSONObject()
                if (request.getString("operationName") == "Ad") {
                    val ad = inventory.getProperty(variables.getJSONObject("input").getString("unitId"))?.split(" ")
                    data.put("ad", if (ad == null) JSONObject.NULL else JSONObject().put("id", ad[0]).put("media", ad[1]))
                } else {
                    val event = listOf("name", "value", "unitId").joinToString(" ") { variables.getString(it) }
                    println("ad server received: $event")
                    events.add(event)
                    data.put("event", true)
                }
                respond(exchange, "application/json", JSONObject().put("data", data).toString().toByteArray())
            }
            createContext("/creative.png") { respond(it, "image/png", File("stubs/creative.png").readBytes()) }
            start()
        }
    }

    private fun respond(exchange: HttpExchange, type: String, body: ByteArray) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(200, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }
}
